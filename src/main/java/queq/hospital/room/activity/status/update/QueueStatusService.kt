/*
 * Wraps each queue and teller endpoint call in an RxJava Single so that a caller subscribes once
 * and gets one typed result or one error. Every method follows the same path. A deferred callable
 * runs the blocking execute() of the endpoint call, the raw response passes through
 * ResponseUtil.response, and the work runs on a new thread while the outcome is delivered on the
 * Android main thread. The only state is the constructor's token and two endpoint objects, and no
 * method changes them. Nothing is sent until a Single is subscribed, and each new subscription
 * sends the request again.
 */
package queq.hospital.room.activity.status.update

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import queq.hospital.room.api.TellerApi
import queq.hospital.room.api.UpdateQueueStatusService
import queq.hospital.room.datamodel.GetCustomerLevelMasterList
import queq.hospital.room.datamodel.ResponseAssignMoveQueue
import queq.hospital.room.datamodel.ResponseGetPatientTypeMasterList
import queq.hospital.room.datamodel.ResponseSemiDetailQueue
import queq.hospital.room.datarequest.RequestRetryCallQueue
import queq.hospital.room.datarequest.Request_AssignMoveQueue
import queq.hospital.room.datarequest.Request_CallCheckQueue_V2
import queq.hospital.room.datarequest.Request_CallQueue
import queq.hospital.room.datarequest.Request_Empty
import queq.hospital.room.datarequest.Request_GetQueueTransInfo
import queq.hospital.room.datarequest.Request_GetStationList_V3
import queq.hospital.room.datarequest.Request_GetStationQueueTypeList
import queq.hospital.room.datarequest.Request_Login
import queq.hospital.room.datarequest.Request_RoomList_V4
import queq.hospital.room.datarequest.Request_SemiDetailQueue
import queq.hospital.room.datarequest.Request_SetAcceptQueueFlag_V2
import queq.hospital.room.datarequest.Request_TransferSingleRoom
import queq.hospital.room.datarequest.Request_UpdateQueue
import queq.hospital.room.dataresponse.ResponseEndRoomStatusList
import queq.hospital.room.dataresponse.ResponseGetQueueList
import queq.hospital.room.dataresponse.ResponseLanguage
import queq.hospital.room.dataresponse.ResponseLogin_V2
import queq.hospital.room.dataresponse.ResponseReturn
import queq.hospital.room.dataresponse.ResponseStatusList
import queq.hospital.room.dataresponse.ResponseStatusMasterList
import queq.hospital.room.dataresponse.ResponseSwitchRoomList
import queq.hospital.room.dataresponse.Response_GetQueueTransInfo
import queq.hospital.room.dataresponse.Response_GetStationQueueTypeList
import queq.hospital.room.dataresponse.Response_RoomList
import queq.hospital.room.dataresponse.Response_StationList
import queq.hospital.room.utils.ResponseUtil

/**
 * Implements QueueStatusDataSource by handing most operations to updateQueueApi and two of them,
 * retryCallQueue and tellerCallQueueStation, to tellerApi. userToken is passed as the first
 * argument to every call except login. Because all three fields are val, a different token needs a
 * new instance.
 */
class QueueStatusService(
    val userToken: String,
    val updateQueueApi: UpdateQueueStatusService,
    val tellerApi: TellerApi
) : QueueStatusDataSource {
    /**
     * Single.fromCallable defers the request, so execute() blocks only when someone subscribes,
     * and then on the subscribeOn thread. An exception thrown by execute() or by
     * ResponseUtil.response reaches the subscriber as onError instead of being thrown to the
     * caller. Schedulers.newThread() starts a fresh thread for each subscription, so subscribing
     * twice to one returned Single makes two separate requests on two threads.
     */
    override fun getQueueTransInfo(requestGetQueueTransInfo: Request_GetQueueTransInfo): Single<Response_GetQueueTransInfo> {
        return Single.fromCallable {
            updateQueueApi.getQueueTransInfo(
                userToken,
                requestGetQueueTransInfo
            ).execute()
        }
            .map { response ->
                ResponseUtil.response(response)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * observeOn comes after map, so the ResponseUtil conversion still runs on the worker thread
     * and only the subscriber callbacks run on the main thread. Moving observeOn above map would
     * shift that conversion onto the main thread.
     */
    override fun assignMoveQueue(requestAssignMoveQueue: Request_AssignMoveQueue): Single<ResponseAssignMoveQueue> {
        return Single.fromCallable {
            updateQueueApi.assignMoveQueue(
                userToken,
                requestAssignMoveQueue
            ).execute()
        }
            .map { response ->
                ResponseUtil.response(response)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reaches the endpoint's callGetRoomList_V4 with the fixed token. It shares the request and
     * result types with callGetRoomList below and differs only in the endpoint method it calls.
     */
    override fun callGetRoomList_V4(requestRoomList: Request_RoomList_V4): Single<Response_RoomList> {
        return Single.fromCallable { updateQueueApi.callGetRoomList_V4(userToken, requestRoomList).execute() }
            .map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Takes the same Request_RoomList_V4 as the V4 variant but sends it through
     * updateQueueApi.callGetRoomList, so switching between the two changes only the endpoint
     * reached.
     */
    override fun callGetRoomList(requestRoomList: Request_RoomList_V4): Single<Response_RoomList> {
        return Single.fromCallable { updateQueueApi.callGetRoomList(userToken, requestRoomList).execute() }
            .map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends the station-list request with the token and yields Response_StationList after
     * ResponseUtil.response.
     */
    override fun callGetStationList(request: Request_GetStationList_V3): Single<Response_StationList> {
        return Single.fromCallable { updateQueueApi.callGetStationList(userToken, request).execute() }
            .map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * callUpdateQueueV2 and callUpdateQueueStation both take Request_UpdateQueue and yield
     * ResponseReturn, but each reaches its own endpoint method. The request type alone does not
     * tell which one a caller needs.
     */
    override fun callUpdateQueueV2(requestUpdateQueue: Request_UpdateQueue): Single<ResponseReturn> {
        return Single.fromCallable { updateQueueApi.callUpdateQueueV2(userToken, requestUpdateQueue).execute() }
            .map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Goes through tellerApi instead of updateQueueApi, although it uses the same token, threading
     * and ResponseUtil conversion as the other methods.
     */
    override fun retryCallQueue(requestRetryCallQueue: RequestRetryCallQueue): Single<ResponseReturn> {
        return Single.fromCallable {
            tellerApi.retryCallQueue(
                userToken,
                requestRetryCallQueue
            ).execute()
        }
            .map { response ->
                ResponseUtil.response(response)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Exposed as tellerCallQueueStation but calls tellerApi.tellerCallQueue. It is the second of
     * the two methods that use the teller endpoint object.
     */
    override fun tellerCallQueueStation(requestCallQueue: Request_CallQueue): Single<ResponseReturn> {

        return Single.fromCallable { tellerApi.tellerCallQueue(userToken, requestCallQueue).execute() }
            .map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same request type as callUpdateQueueV2, but sent to updateQueueApi.callUpdateQueueStation.
     */
    override fun callUpdateQueueStation(requestUpdateQueue: Request_UpdateQueue): Single<ResponseReturn> {
        return Single.fromCallable { updateQueueApi.callUpdateQueueStation(userToken, requestUpdateQueue).execute() }
            .map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Request_Empty is still sent as the body alongside the token, as in the other list lookups
     * that take it.
     */
    override fun getLanguageList(requestEmpty: Request_Empty): Single<ResponseLanguage> {
        return Single.fromCallable { updateQueueApi.getLanguageList(userToken, requestEmpty).execute() }
            .map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The public name is assignRoom, but the work is done by the endpoint's callTransferRoomQueue
     * with a Request_TransferSingleRoom. A search of the endpoint for assignRoom will not find it.
     */
    override fun assignRoom(requestTransferSingleRoom: Request_TransferSingleRoom): Single<ResponseReturn> {
        return Single.fromCallable {
            updateQueueApi.callTransferRoomQueue(
                userToken,
                requestTransferSingleRoom
            ).execute()
        }.map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The only method that leaves out userToken: the request goes alone to callLogin, and the
     * instance's token plays no part in it.
     */
    override fun login(request: Request_Login): Single<ResponseLogin_V2> {
        return Single.fromCallable {
            updateQueueApi.callLogin(request).execute()

        }.map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Patient-type lookup, token first and Request_Empty body, on the shared thread and conversion
     * pattern.
     */
    override fun getPatientTypeMasterList(request: Request_Empty): Single<ResponseGetPatientTypeMasterList> {
        return Single.fromCallable {
            updateQueueApi.getPatientTypeMasterList(
                userToken, request
            ).execute()
        }.map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fetches the end-room status list and yields ResponseEndRoomStatusList.
     */
    override fun callGetEndRoomStatusList(request: Request_Empty): Single<ResponseEndRoomStatusList> {
        return Single.fromCallable {
            updateQueueApi.callGetEndRoomStatusList(userToken, request)
                .execute()
        }.map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns the status master list. getStatusList further down reaches a different endpoint
     * method with the same Request_Empty.
     */
    override fun getStatusMasterList(request: Request_Empty): Single<ResponseStatusMasterList> {
        return Single.fromCallable {
            updateQueueApi.getStatusMasterList(
                userToken, request
            ).execute()
        }.map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Takes only Request_Empty and returns ResponseSwitchRoomList from updateQueueApi.roomOnline.
     */
    override fun roomOnline(request: Request_Empty): Single<ResponseSwitchRoomList> {
        return Single.fromCallable {
            updateQueueApi.roomOnline(
                userToken, request
            ).execute()
        }.map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Result type GetCustomerLevelMasterList comes from the datamodel package, unlike most results
     * here, which come from dataresponse.
     */
    override fun getCustomerLevelMasterList(request: Request_Empty): Single<GetCustomerLevelMasterList> {
        return Single.fromCallable {
            updateQueueApi.getCustomerLevelMasterList(userToken, request).execute()
        }.map { response ->
            ResponseUtil.response(response)
        }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends the accept-queue flag request and yields a ResponseReturn for the subscriber to
     * inspect.
     */
    override fun setAcceptQueueFlag_V2(request: Request_SetAcceptQueueFlag_V2): Single<ResponseReturn> {
        return Single.fromCallable {
            updateQueueApi.setAcceptQueueFlag_V2(
                userToken, request
            ).execute()
        }.map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Passes the request by the named argument request_empty. This binds by parameter name, so
     * renaming that endpoint parameter breaks compilation here.
     */
    override fun getStatusList(request: Request_Empty): Single<ResponseStatusList> {
        return Single.fromCallable {
            updateQueueApi.getStatusList(
                userToken,
                request_empty = request
            ).execute()
        }.map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Uses named arguments twice: request_getStationQueueTypeList for the endpoint and response
     * for ResponseUtil.response. Both must keep matching those parameter names.
     */
    override fun getStationQueueTypeList(request: Request_GetStationQueueTypeList): Single<Response_GetStationQueueTypeList> {
        return Single.fromCallable {
            updateQueueApi.getStationQueueTypeList(
                userToken,
                request_getStationQueueTypeList = request
            ).execute()
        }.map { response -> ResponseUtil.response(response = response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Semi-detail queue lookup, token first, delivered on the main thread after conversion.
     */
    override fun semiDetailQueue(request: Request_SemiDetailQueue): Single<ResponseSemiDetailQueue> {
        return Single.fromCallable {
            updateQueueApi.semiDetailQueue(
                userToken, request
            ).execute()
        }.map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reaches the endpoint's callGetQueueList_V3 with a Request_CallCheckQueue_V2 body. The
     * request's version suffix differs from the method's, so the two cannot be matched by name.
     */
    override fun callGetQueueList_V3(request: Request_CallCheckQueue_V2): Single<ResponseGetQueueList> {
        return Single.fromCallable {
            updateQueueApi.callGetQueueList_V3(
                userToken, request
            ).execute()
        }.map { response -> ResponseUtil.response(response) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
