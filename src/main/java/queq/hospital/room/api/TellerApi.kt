/*
 * Declares a Retrofit interface whose methods each map to one POST endpoint, resolved against the
 * base URL of the Retrofit instance that creates it. Every method returns a Call, so invoking a
 * method sends nothing; the caller must run the Call with execute() or enqueue(), and since a Call
 * runs only once, a retry needs clone(). Each request object is serialized as the body by the
 * Retrofit converter. Login is the only endpoint without a header, so it can run before any token
 * exists. Every other endpoint except the language master list sends the X-QueqHospital-UserToken
 * header.
 */
package queq.hospital.room.api

import queq.hospital.room.datamodel.GetCustomerLevelMasterList
import queq.hospital.room.datamodel.GetSTATRoom_V2
import queq.hospital.room.datamodel.GetSTATStation
import queq.hospital.room.datamodel.ResponseGetPatientTypeMasterList
import queq.hospital.room.datarequest.RequestRetryCallQueue
import queq.hospital.room.datarequest.Request_CallCheckQueue
import queq.hospital.room.datarequest.Request_CallCheckQueue_V2
import queq.hospital.room.datarequest.Request_CallQueue
import queq.hospital.room.datarequest.Request_ChangeStaffLanguage
import queq.hospital.room.datarequest.Request_ConfirmQueue
import queq.hospital.room.datarequest.Request_Empty
import queq.hospital.room.datarequest.Request_GetQueueTransInfo
import queq.hospital.room.datarequest.Request_GetSTATRoom_V2
import queq.hospital.room.datarequest.Request_GetStationList_V3
import queq.hospital.room.datarequest.Request_GetStationQueueTypeList
import queq.hospital.room.datarequest.Request_Login
import queq.hospital.room.datarequest.Request_RoomList
import queq.hospital.room.datarequest.Request_SetAcceptQueueFlag
import queq.hospital.room.datarequest.Request_SetAcceptQueueFlag_V2
import queq.hospital.room.datarequest.Request_StationRoomList
import queq.hospital.room.datarequest.Request_TransferSingleRoom
import queq.hospital.room.datarequest.Request_TransferStationQueue
import queq.hospital.room.datarequest.Request_UpdateQueue
import queq.hospital.room.dataresponse.ResponseEndRoomStatusList
import queq.hospital.room.dataresponse.ResponseGetQueueList
import queq.hospital.room.dataresponse.ResponseLanguage
import queq.hospital.room.dataresponse.ResponseLogin_V2
import queq.hospital.room.dataresponse.ResponseReturn
import queq.hospital.room.dataresponse.ResponseRoomList
import queq.hospital.room.dataresponse.ResponseStatusList
import queq.hospital.room.dataresponse.ResponseStatusMasterList
import queq.hospital.room.dataresponse.ResponseSwitchRoomList
import queq.hospital.room.dataresponse.Response_GetQueueTransInfo
import queq.hospital.room.dataresponse.Response_GetStationQueueTypeList
import queq.hospital.room.dataresponse.Response_RoomList
import queq.hospital.room.dataresponse.Response_StationList

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface TellerApi {
    @POST("Authen/Login_V2")
    fun callLogin_V2(@Body request_login: Request_Login): Call<ResponseLogin_V2>

    /**
     * The argument goes into X-QueqHospital-Staff rather than the X-QueqHospital-UserToken header
     * the other endpoints use, so passing a user token here still sets the staff header name.
     */
    @POST("GetLanguageMasterList")
    fun getLanguageMasterList(
        @Header("X-QueqHospital-Staff") staff: String,
        @Body request_empty: Request_Empty
    ): Call<ResponseLanguage>

    @POST("ChangeStaffLanguage")
    fun changeStaffLanguage(
        @Header("X-QueqHospital-UserToken") token: String,
        @Body request_changeStaffLanguage: Request_ChangeStaffLanguage
    ): Call<ResponseReturn>

    @POST("GetPatientTypeMasterList")
    fun getPatientTypeMasterList(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_updateQueue: Request_Empty
    ): Call<ResponseGetPatientTypeMasterList>

    /**
     * The three GetQueueList versions decode into the same ResponseGetQueueList type.
     */
    @POST("GetQueueList")
    fun callGetQueueList(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_callCheckQueue: Request_CallCheckQueue
    ): Call<ResponseGetQueueList>
    /**
     * V2 and V3 take the same Request_CallCheckQueue_V2, so moving between them changes only the
     * path that is posted to.
     */
    @POST("GetQueueList_V2")
    fun callGetQueueList_V2(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_callCheckQueue: Request_CallCheckQueue_V2
    ): Call<ResponseGetQueueList>
    @POST("GetQueueList_V3")
    fun callGetQueueList_V3(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_callCheckQueue: Request_CallCheckQueue_V2
    ): Call<ResponseGetQueueList>

    /**
     * callQueue and tellerCallQueue send the same Request_CallQueue body to different paths, so
     * the method picked decides which server action runs.
     */
    @POST("CallQueue")
    fun callQueue(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_callQueue: Request_CallQueue
    ): Call<ResponseReturn>

    @POST("TellerCallQueue")
    fun tellerCallQueue(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_callQueue: Request_CallQueue
    ): Call<ResponseReturn>

    /**
     * The method name drops the "Teller" prefix, but the path does not, and it takes its own
     * RequestRetryCallQueue body instead of Request_CallQueue.
     */
    @POST("TellerRetryCallQueue")
    fun retryCallQueue(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_callQueue: RequestRetryCallQueue
    ): Call<ResponseReturn>

    /**
     * Both update methods post the same Request_UpdateQueue, one to TellerUpdateQueue and one to
     * UpdateQueue_V2.
     */
    @POST("TellerUpdateQueue")
    fun callUpdateQueueStation(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_updateQueue: Request_UpdateQueue
    ): Call<ResponseReturn>

    @POST("UpdateQueue_V2")
    fun callUpdateQueueV2(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_updateQueue: Request_UpdateQueue
    ): Call<ResponseReturn>

    /**
     * Only the duplicate-check route is declared here; UpdateQueueStatusService declares both it
     * and TransferQueue with the same request type.
     */
    @POST("TransferQueueCheckQueueDup")
    fun transferCheckQueueDup(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request: Request_TransferStationQueue
    ): Call<ResponseReturn>


    /**
     * Retrofit sends the path exactly as written, so this one keeps its lowercase first letter.
     */
    @POST("getRoomStatusList")
    fun callGetEndRoomStatusList(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_empty: Request_Empty
    ): Call<ResponseEndRoomStatusList>

    /**
     * The request type is Request_TransferSingleRoom even though the method is named assignRoom;
     * UpdateQueueStatusService posts the same body to this path as callTransferRoomQueue.
     */
    @POST("AssignRoom")
    fun assignRoom(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_updateQueue: Request_TransferSingleRoom
    ): Call<ResponseReturn>

    @POST("ConfirmFinish")
    fun callConfirmFinish(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_confirmQueue: Request_ConfirmQueue
    ): Call<ResponseReturn>

    /**
     * The method name differs from the path: roomOnline fetches SwitchRoomList, while the next
     * method changes room state.
     */
    @POST("SwitchRoomList")
    fun roomOnline(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_empty: Request_Empty
    ): Call<ResponseSwitchRoomList>

    /**
     * Decodes into ResponseRoomList, a different type from the Response_RoomList returned by
     * getRoomList_V3.
     */
    @POST("SwitchRoomOnline")
    fun switchRoomOnline(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_roomList: Request_StationRoomList
    ): Call<ResponseRoomList>

    @POST("SetAcceptQueueFlag")
    fun callSetAcceptQueueFlag(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_setAcceptQueueFlag: Request_SetAcceptQueueFlag
    ): Call<ResponseReturn>

    /**
     * The V2 flag call takes its own request type, so a Request_SetAcceptQueueFlag object cannot
     * be reused for it.
     */
    @POST("SetAcceptQueueFlag_V2")
    fun callSetAcceptQueueFlag_V2(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_setAcceptQueueFlag: Request_SetAcceptQueueFlag_V2
    ): Call<ResponseReturn>

    @POST("GetQueueTransInfo")
    fun getQueueTransInfo(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_getQueueTransInfo: Request_GetQueueTransInfo
    ): Call<Response_GetQueueTransInfo>

    /**
     * This interface sends Request_RoomList to GetRoomList_V3, whereas UpdateQueueStatusService
     * sends Request_RoomList_V4 to the same path.
     */
    @POST("GetRoomList_V3")
    fun getRoomList_V3(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request: Request_RoomList
    ): Call<Response_RoomList>


    @POST("GetStationList_V3")
    fun getStationList_V3(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request: Request_GetStationList_V3
    ): Call<Response_StationList>


    @POST("GetCustomerLevelMasterList")
    fun getCustomerLevelMasterList(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request: Request_Empty
    ): Call<GetCustomerLevelMasterList>

    @POST(" GetSTATRoom_V2")
    fun getSTATRoom_V2(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request: Request_GetSTATRoom_V2
    ): Call<GetSTATRoom_V2>

    /**
     * Reuses Request_GetSTATRoom_V2 as its body, so the station statistics request has the same
     * fields as the room one.
     */
    @POST("GetSTATStation")
    fun getSTATStation(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request: Request_GetSTATRoom_V2
    ): Call<GetSTATStation>


    @POST("GetStationQueueTypeList")
    fun getStationQueueTypeList(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request_getStationQueueTypeList: Request_GetStationQueueTypeList
    ): Call<Response_GetStationQueueTypeList>

    /**
     * GetStatusList and GetStatusMasterList both take an empty body and differ only in path and
     * response type.
     */
    @POST("GetStatusList")
    fun callGetStatusList(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_empty: Request_Empty
    ): Call<ResponseStatusList>
    @POST("GetStatusMasterList")
    fun getStatusMasterList(
        @Header("X-QueqHospital-UserToken") user_token: String,
        @Body request_empty: Request_Empty
    ): Call<ResponseStatusMasterList>
}
