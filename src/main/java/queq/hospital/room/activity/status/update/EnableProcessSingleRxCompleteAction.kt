/*
 * Completion hook that turns the processing flag off by calling enableProcess(false) once the
 * stream ends.
 */
package queq.hospital.room.activity.status.update

import io.reactivex.functions.Action

class EnableProcessSingleRxCompleteAction(private val enableProcess: (enable: Boolean) -> Unit) : Action {
    @Throws(Exception::class)
    override fun run() {
        enableProcess(false)
    }
}
