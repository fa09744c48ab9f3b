/*
 * Runnable whose run is empty, so scheduling it has no effect.
 */
package queq.hospital.room.ui

object DisConnectWebSocketRunnable : Runnable {

    override fun run() {}
}
