/*
 * Callback that drops the return code, message and Throwable, then calls the wrapped no-argument
 * callBack.
 */
package queq.hospital.room.activity

internal class QueueActivityPatientTypeMasterCallback(private val callBack: () -> Unit) :
    (String, String, Throwable) -> Unit {

    override fun invoke(returnCode: String, returnMessage: String, exception: Throwable) {
        callBack()
    }

}
