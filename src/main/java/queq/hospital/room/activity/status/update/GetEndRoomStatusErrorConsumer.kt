/*
 * Reports any end-room-status error through the callback with an empty ArrayList, an empty code
 * and message, and the original throwable.
 */
package queq.hospital.room.activity.status.update

import io.reactivex.functions.Consumer

class GetEndRoomStatusErrorConsumer(private val callBack: (arrayList: ArrayList<Any>, returnCode: String, returnMessage: String, throwable: Throwable) -> Unit) : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        callBack(arrayListOf(), "", "", throwable)
    }

}
