/*
 * Callback that refreshes all rows of the held queue adapter on each call.
 */
package queq.hospital.room.ui

import queq.hospital.room.adapter.QueueAdapter

class NotifyAdapterCallback4(private val adapter : QueueAdapter) : () -> Unit {

    override fun invoke() {
        adapter.notifyDataSetChanged()
    }

}
