/*
 * Puts the transfer data source into effect on top of UpdateQueueStatusService, with the same user
 * token sent on both calls. Each method wraps a blocking call in a Single, so nothing is sent
 * until someone subscribes. The raw response then goes through ResponseUtil.response, and the
 * result arrives on the Android main thread.
 */
package queq.hospital.room.activity.status.room

import android.annotation.SuppressLint
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import queq.hospital.room.api.UpdateQueueStatusService
import queq.hospital.room.datarequest.Request_TransferSingleRoom
import queq.hospital.room.datarequest.Request_TransferStationQueue
import queq.hospital.room.dataresponse.ResponseReturn
import queq.hospital.room.utils.ResponseUtil

internal class TransferRoomService(
    private var userToken: String,
    private var service: UpdateQueueStatusService
) : TransferRoomDataSource {

    @SuppressLint("CheckResult")
    override fun callTransferQueueCheckQueueDup(requestTransferStationQueue: Request_TransferStationQueue): Single<ResponseReturn> {
        // execute() runs synchronously on a new thread for each subscription, so subscribing twice
        // sends the request twice; an exception from the call or from the mapping reaches onError
        // on the main thread.
        return Single.fromCallable {
            service.transferQueueCheckQueueDup(userToken, requestTransferStationQueue).execute()
        }.map { response ->
            ResponseUtil.response(response)
        }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
    }

    @SuppressLint("CheckResult")
    override fun callTransferRoomQueue(requestTransferSingleRoom: Request_TransferSingleRoom): Single<ResponseReturn> {
        // Same pattern as the duplicate-check call, with the single-room transfer endpoint.
        return Single.fromCallable {
            service.callTransferRoomQueue(userToken, requestTransferSingleRoom).execute()
        }.map { response ->
            ResponseUtil.response(response)
        }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
    }
}
