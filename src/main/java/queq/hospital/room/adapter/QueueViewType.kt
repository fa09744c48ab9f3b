/*
 * Declares one method by which an item reports its integer view type.
 */
package queq.hospital.room.adapter

interface QueueViewType {
    fun getQueueItemViewType():Int
}
