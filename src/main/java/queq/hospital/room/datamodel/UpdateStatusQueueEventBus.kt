/*
 * Pairs an optional Queue, null by default, with a tag defaulting to "Unknown".
 */
package queq.hospital.room.datamodel

data class UpdateStatusQueueEventBus(
        var tag: String = "Unknown",
        var queue: Queue? = null
)
