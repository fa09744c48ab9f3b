/*
 * Handles a status submit reply. On success it shows the finish dialog, then notifies the view
 * 1001 ms later; otherwise it notifies the view at once.
 */
package queq.hospital.room.activity.status.update

import android.os.Handler
import io.reactivex.functions.Consumer
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.dataresponse.ResponseReturn

class SubmitStatusConsumer(val presenter: QueueStatusPresenter) : Consumer<ResponseReturn> {
    override fun accept(t: ResponseReturn) {
        if (CheckResult.checkSuccess(t.return_code)) {
            presenter.view?.onShowDialogFinish()

            // Handler() uses the current thread's Looper, so accept must run on a Looper thread.
            // The view is re-read when the delay ends, so a null view at that point skips the
            // call.
            Handler().postDelayed({

                presenter.view?.callServiceApiSuccessfully()

            }, 1001L)
        } else {
            presenter.view?.callServiceApiSuccessfully()
        }
        // Set to true in both branches, even when return_code fails the check.
        presenter.isSuccess = true
    }
}
