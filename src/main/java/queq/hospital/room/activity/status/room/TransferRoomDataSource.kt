/*
 * Declares the two transfer calls, each giving a Single of ResponseReturn: one takes a
 * station-queue request for the duplicate-check transfer, the other a single-room transfer
 * request.
 */
package queq.hospital.room.activity.status.room

import io.reactivex.Single
import queq.hospital.room.datarequest.Request_TransferSingleRoom
import queq.hospital.room.datarequest.Request_TransferStationQueue
import queq.hospital.room.dataresponse.ResponseReturn

internal interface TransferRoomDataSource {

    fun callTransferQueueCheckQueueDup(
        requestTransferStationQueue: Request_TransferStationQueue
    ): Single<ResponseReturn>

    fun callTransferRoomQueue(
        requestTransferSingleRoom: Request_TransferSingleRoom
    ): Single<ResponseReturn>
}
