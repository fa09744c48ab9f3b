/*
 * Runnable whose run does nothing, so posting it causes no work.
 */
package queq.hospital.room.ui

object ConnectWebSocketRunnable : Runnable {

    override fun run() {}
}
