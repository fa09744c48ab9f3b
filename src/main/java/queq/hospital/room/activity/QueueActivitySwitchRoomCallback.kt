/*
 * No-argument callback that simply forwards each invocation to the wrapped callBack.
 */
package queq.hospital.room.activity

internal class QueueActivitySwitchRoomCallback(private val callBack: () -> Unit) : () -> Unit {

    override fun invoke() {
        callBack()
    }

}
