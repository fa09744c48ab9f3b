/*
 * Holds the two string tags for queue-status and checker-activity update events.
 */
package queq.hospital.room.helper

object TagEventBus {

    const val UPDATE_STATUS_QUEUE = "update_status_queue"
    const val UPDATE_TO_CHECKER_ACT = "update_to_checker_activity"

}
