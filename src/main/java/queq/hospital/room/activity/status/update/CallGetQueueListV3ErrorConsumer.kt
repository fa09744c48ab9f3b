/*
 * Maps any error into the normal callback with an empty queue list, so a failure looks the same as
 * having no queues; the throwable is dropped.
 */
package queq.hospital.room.activity.status.update

import io.reactivex.functions.Consumer
import queq.hospital.room.dataresponse.ResponseGetQueueList

class CallGetQueueListV3ErrorConsumer(private val callBack: (ResponseGetQueueList) -> Unit) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        callBack(ResponseGetQueueList(arrayListOf()))
    }
}
