/*
 * No-argument callback telling the queue adapter its whole data set changed.
 */
package queq.hospital.room.ui

import queq.hospital.room.adapter.QueueAdapter

class NotifyAdapterCallback3(private val adapter : QueueAdapter) : () -> Unit {

    override fun invoke() {
        adapter.notifyDataSetChanged()
    }

}
