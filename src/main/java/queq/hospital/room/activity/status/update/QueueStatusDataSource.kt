/*
 * Declares the remote operations for the queue status screen as RxJava Singles, so each call
 * yields exactly one response or one error. Every method takes a single request object. Seven of
 * them take Request_Empty, and six answer with the generic ResponseReturn instead of a typed
 * result. An implementation decides the transport and threading.
 */
package queq.hospital.room.activity.status.update

import io.reactivex.Single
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

interface QueueStatusDataSource {

    /**
     * Login answers with ResponseLogin_V2, which is a different type from the ResponseReturn used
     * by the update and call methods below.
     */
    fun login(request: Request_Login): Single<ResponseLogin_V2>
    fun callGetEndRoomStatusList(request: Request_Empty): Single<ResponseEndRoomStatusList>
    /**
     * Takes Request_CallCheckQueue_V2 even though the method name says V3. On failure,
     * CallGetQueueListV3ErrorConsumer can supply an empty ResponseGetQueueList in place of a
     * result.
     */
    fun callGetQueueList_V3(request: Request_CallCheckQueue_V2): Single<ResponseGetQueueList>
    /**
     * This method and callUpdateQueueV2 share Request_UpdateQueue and ResponseReturn, so the
     * request type alone does not say which operation runs; the caller picks it by method.
     */
    fun callUpdateQueueStation(requestUpdateQueue: Request_UpdateQueue): Single<ResponseReturn>
    fun callUpdateQueueV2(requestUpdateQueue: Request_UpdateQueue): Single<ResponseReturn>
    fun tellerCallQueueStation(requestCallQueue: Request_CallQueue): Single<ResponseReturn>
    /**
     * Both room-list methods take the same Request_RoomList_V4 and return Response_RoomList; the
     * only difference is which method is called.
     */
    fun callGetRoomList_V4(requestRoomList: Request_RoomList_V4): Single<Response_RoomList>
    fun callGetRoomList(requestRoomList: Request_RoomList_V4): Single<Response_RoomList>
    fun callGetStationList(request: Request_GetStationList_V3): Single<Response_StationList>
    fun setAcceptQueueFlag_V2(request: Request_SetAcceptQueueFlag_V2): Single<ResponseReturn>
    /**
     * Station queue types need a Request_GetStationQueueTypeList, unlike the master-list lookups
     * below, which take Request_Empty.
     */
    fun getStationQueueTypeList(request: Request_GetStationQueueTypeList): Single<Response_GetStationQueueTypeList>
    fun getCustomerLevelMasterList(request: Request_Empty): Single<GetCustomerLevelMasterList>
    fun getPatientTypeMasterList(request: Request_Empty): Single<ResponseGetPatientTypeMasterList>
    fun semiDetailQueue(request: Request_SemiDetailQueue): Single<ResponseSemiDetailQueue>
    fun getQueueTransInfo(requestGetQueueTransInfo: Request_GetQueueTransInfo): Single<Response_GetQueueTransInfo>
    fun getLanguageList(requestEmpty: Request_Empty): Single<ResponseLanguage>

    /**
     * The status list and the status master list both take Request_Empty but return different
     * response types.
     */
    fun getStatusList(request: Request_Empty): Single<ResponseStatusList>
    fun getStatusMasterList(request: Request_Empty): Single<ResponseStatusMasterList>
    /**
     * Unlike assignRoom below, which returns plain ResponseReturn, this move returns a typed
     * ResponseAssignMoveQueue.
     */
    fun assignMoveQueue(requestAssignMoveQueue: Request_AssignMoveQueue): Single<ResponseAssignMoveQueue>
    fun retryCallQueue(requestRetryCallQueue: RequestRetryCallQueue): Single<ResponseReturn>
    fun roomOnline(request : Request_Empty) : Single<ResponseSwitchRoomList>
    fun assignRoom(requestTransferSingleRoom: Request_TransferSingleRoom) : Single<ResponseReturn>
}
