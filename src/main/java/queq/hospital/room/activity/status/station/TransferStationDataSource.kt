/*
 * Contract for the two transfer-station calls. Each takes the same request type and emits one
 * ResponseReturn through an RxJava Single.
 */
package queq.hospital.room.activity.status.station

import io.reactivex.Single
import queq.hospital.room.datarequest.Request_TransferStationQueue
import queq.hospital.room.dataresponse.ResponseReturn

interface TransferStationDataSource {
    fun callTransferStation(requestTransferStation: Request_TransferStationQueue): Single<ResponseReturn>
    fun transferQueueCheckQueueDup(requestTransferStation: Request_TransferStationQueue): Single<ResponseReturn>
}
