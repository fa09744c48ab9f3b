/*
 * Sends the two transfer-station requests through UpdateQueueStatusService, passing the stored
 * user token with each request. Both methods follow one pattern. The blocking execute() call is
 * wrapped in Single.fromCallable, so nothing is sent until something subscribes.
 * ResponseUtil.response turns the raw response into a ResponseReturn. The work runs on a new
 * thread and results arrive on the Android main thread, so subscribers can update views directly.
 */
package queq.hospital.room.activity.status.station

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import queq.hospital.room.api.UpdateQueueStatusService
import queq.hospital.room.datarequest.Request_TransferStationQueue
import queq.hospital.room.dataresponse.ResponseReturn
import queq.hospital.room.utils.ResponseUtil

class TransferStationService(var userToken: String, var service: UpdateQueueStatusService) : TransferStationDataSource {
    override fun callTransferStation(requestTransferStation: Request_TransferStationQueue): Single<ResponseReturn> {
        return Single.fromCallable { service.callTransferStation(userToken, requestTransferStation).execute() }
                .map { response -> ResponseUtil.response(response) }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun transferQueueCheckQueueDup(requestTransferStation: Request_TransferStationQueue): Single<ResponseReturn> {
        return Single.fromCallable { service.transferQueueCheckQueueDup(userToken, requestTransferStation).execute() }
                .map { response -> ResponseUtil.response(response) }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
