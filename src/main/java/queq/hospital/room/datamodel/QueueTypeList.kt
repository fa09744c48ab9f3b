/*
 * Describes one queue type by prefix and name, with counts of all, done and waiting queues.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

/**
 * Every property is nullable and defaults to 0 or an empty string when not passed.
 */
data class QueueTypeList(
    var queue_type_id: Int ?= 0,
    var queue_type_prefix: String ?= "",
    var queue_type_name: String ?= "",
    var num_queues_all: Int ?= 0,
    var num_queues_done: Int ?= 0,
    var num_queues_wait: Int ?= 0
) : Serializable
