/*
 * Invoking it calls notifyDataSetChanged on the wrapped queue adapter, redrawing every row.
 */
package queq.hospital.room.ui

import queq.hospital.room.adapter.QueueAdapter

class NotifyAdapterCallback5(private val adapter : QueueAdapter) : () -> Unit {

    override fun invoke() {
        adapter.notifyDataSetChanged()
    }

}
