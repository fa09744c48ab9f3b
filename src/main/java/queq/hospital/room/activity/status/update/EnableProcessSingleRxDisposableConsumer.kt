/*
 * Runs on subscription and calls enableProcess(true); the matching error and completion hooks pass
 * false to turn the flag back off.
 */
package queq.hospital.room.activity.status.update

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class EnableProcessSingleRxDisposableConsumer(private val enableProcess: (enable: Boolean) -> Unit) : Consumer<Disposable> {
    @Throws(Exception::class)
    override fun accept(disposable: Disposable) {
        enableProcess(true)
    }
}
