/*
 * No-argument callback whose invoke changes no state and returns Unit.
 */
package queq.hospital.room.activity

internal object QueueActivityRefreshCallback1 : () -> Unit {

    override fun invoke() {
    }

}
