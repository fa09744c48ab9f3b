/*
 * Runnable whose run leaves connection and app state untouched.
 */
package queq.hospital.room.activity

internal object QueueActivityDisConnectWebSocketTask : Runnable {

    override fun run() {
    }

}
