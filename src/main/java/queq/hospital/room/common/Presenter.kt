/*
 * Presenter contract pairing attachView, which takes a View, with detachView.
 */
package queq.hospital.room.common

interface Presenter<V: View> {
    fun attachView(view: V)

    fun detachView()
}
