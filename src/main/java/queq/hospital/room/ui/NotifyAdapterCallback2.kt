/*
 * Callback that redraws every row of the given queue adapter when invoked.
 */
package queq.hospital.room.ui

import queq.hospital.room.adapter.QueueAdapter

class NotifyAdapterCallback2(private val adapter : QueueAdapter) : () -> Unit {

    override fun invoke() {
        adapter.notifyDataSetChanged()
    }

}
