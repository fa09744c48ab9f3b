/*
 * No-argument callback whose invoke does nothing when it is called.
 */
package queq.hospital.room.ui

object RefreshCallback3 : () -> Unit {

    override fun invoke() {}
}
