/*
 * Error hook that calls enableProcess(false), so the flag set to true on subscribe is also cleared
 * when the stream fails.
 */
package queq.hospital.room.activity.status.update

import io.reactivex.functions.Consumer

class EnableProcessSingleRxErrorConsumer(private val enableProcess: (enable: Boolean) -> Unit) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        enableProcess(false)
    }
}
