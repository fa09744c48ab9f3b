/*
 * Wraps a no-argument function and forwards each invoke call to it unchanged.
 */
package queq.hospital.room.ui

class SwitchRoomListCallback(private val callBack : () -> Unit) : () -> Unit {

    override fun invoke() {
        callBack()
    }

}
