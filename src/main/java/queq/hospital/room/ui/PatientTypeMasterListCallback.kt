/*
 * Adapts a three-argument result callback to a no-argument one, ignoring the return code, message
 * and throwable.
 */
package queq.hospital.room.ui

class PatientTypeMasterListCallback(private val callBack : () -> Unit) : (String, String, Throwable) -> Unit {

    override fun invoke(returnCode: String, returnMessage: String, exception: Throwable) {
        callBack()
    }

}
