/*
 * Passes any semi-detail-queue error to the callback as an empty code and message, keeping the
 * throwable for the caller.
 */
package queq.hospital.room.activity.status.update

import io.reactivex.functions.Consumer

class CallSemiDetailQueueErrorConsumer(private val callBack: (returnCode: String, returnMessage: String, throwable: Throwable) -> Unit) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        callBack("", "", throwable)
    }
}
