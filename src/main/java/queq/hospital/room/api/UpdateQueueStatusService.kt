/*
 * Declares a second Retrofit interface for the same kind of server as TellerApi. Many of its paths
 * overlap with TellerApi, sometimes under other method names or with other request types. It also
 * covers routes TellerApi lacks: TransferQueue, semiDetailQueue, AssignMoveQueue, GetLanguageList
 * and GetRoomList_V4. Every method except callLogin sends the X-QueqHospital-UserToken header. As
 * with any Retrofit interface, each method only builds a Call, which the caller must execute or
 * enqueue once, or clone to repeat.
 */
package queq.hospital.room.api

import queq.hospital.room.datamodel.GetCustomerLevelMasterList
import queq.hospital.room.datamodel.ResponseAssignMoveQueue
import queq.hospital.room.datamodel.ResponseGetPatientTypeMasterList
import queq.hospital.room.datamodel.ResponseSemiDetailQueue
import queq.hospital.room.datarequest.Request_AssignMoveQueue
import queq.hospital.room.datarequest.Request_CallCheckQueue_V2
import queq.hospital.room.datarequest.Request_Empty
import queq.hospital.room.datarequest.Request_GetQueueTransInfo
import queq.hospital.room.datarequest.Request_GetStationList_V3
import queq.hospital.room.datarequest.Request_GetStationQueueTypeList
import queq.hospital.room.datarequest.Request_Login
import queq.hospital.room.datarequest.Request_RoomList_V4
import queq.hospital.room.datarequest.Request_SemiDetailQueue
import queq.hospital.room.datarequest.Request_SetAcceptQueueFlag_V2
import queq.hospital.room.datarequest.Request_TransferSingleRoom
import queq.hospital.room.datarequest.Request_TransferStationQueue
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

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface UpdateQueueStatusService {
    /**
     * Same path, request and response types as TellerApi.callLogin_V2, so a login through either
     * interface decodes into the same ResponseLogin_V2.
     */
    @POST("Authen/Login_V2")
    fun callLogin(@Body request_login: Request_Login): Call<ResponseLogin_V2>


    @POST("getRoomStatusList")
    fun callGetEndRoomStatusList(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request_empty: Request_Empty
    ): Call<ResponseEndRoomStatusList>

    /**
     * Differs from TellerApi's GetLanguageMasterList call in both path and header: this one
     * carries the user token, not the staff header.
     */
    @POST("GetLanguageList")
    fun getLanguageList(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body empty: Request_Empty
    ): Call<ResponseLanguage>

    @POST("GetCustomerLevelMasterList")
    fun getCustomerLevelMasterList(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request: Request_Empty
    ): Call<GetCustomerLevelMasterList>

    /**
     * The body is a Request_GetStationList_V3 despite the parameter name, matching
     * TellerApi.getStationList_V3 on the same path.
     */
    @POST("GetStationList_V3")
    fun callGetStationList(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body empty: Request_GetStationList_V3
    ): Call<Response_StationList>

    /**
     * TellerUpdateQueue and UpdateQueue_V2 share Request_UpdateQueue, as they do in TellerApi.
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

    @POST("GetPatientTypeMasterList")
    fun getPatientTypeMasterList(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request_updateQueue: Request_Empty
    ): Call<ResponseGetPatientTypeMasterList>

    @POST("GetQueueList_V3")
    fun callGetQueueList_V3(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request_callCheckQueue: Request_CallCheckQueue_V2
    ): Call<ResponseGetQueueList>

    /**
     * The transfer and its duplicate check take the same Request_TransferStationQueue, so one
     * request object can go to both routes; nothing in this interface enforces which runs first.
     */
    @POST("TransferQueue")
    fun callTransferStation(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request_updateQueue: Request_TransferStationQueue
    ): Call<ResponseReturn>
    @POST("TransferQueueCheckQueueDup")
    fun transferQueueCheckQueueDup(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request_updateQueue: Request_TransferStationQueue
    ): Call<ResponseReturn>

    @POST("GetQueueTransInfo")
    fun getQueueTransInfo(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request: Request_GetQueueTransInfo
    ): Call<Response_GetQueueTransInfo>

    /**
     * The path starts with a lowercase letter, and Retrofit sends it unchanged.
     */
    @POST("semiDetailQueue")
    fun semiDetailQueue(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request: Request_SemiDetailQueue
    ): Call<ResponseSemiDetailQueue>

    /**
     * Unlike most write calls here, this decodes into its own ResponseAssignMoveQueue rather than
     * ResponseReturn.
     */
    @POST("AssignMoveQueue")
    fun assignMoveQueue(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request: Request_AssignMoveQueue
    ): Call<ResponseAssignMoveQueue>


    /**
     * Posts to AssignRoom, the same path and body type as TellerApi.assignRoom, under a different
     * method name.
     */
    @POST("AssignRoom")
    fun callTransferRoomQueue(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request_updateQueue: Request_TransferSingleRoom
    ): Call<ResponseReturn>

    @POST("SetAcceptQueueFlag_V2")
    fun setAcceptQueueFlag_V2(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request_setAcceptQueueFlag: Request_SetAcceptQueueFlag_V2
    ): Call<ResponseReturn>

    @POST("SwitchRoomList")
    fun roomOnline(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request_empty: Request_Empty
    ): Call<ResponseSwitchRoomList>

    /**
     * Posts to GetRoomList_V3 but with a Request_RoomList_V4 body, the same type the V4 call uses;
     * both decode into Response_RoomList.
     */
    @POST("GetRoomList_V3")
    fun callGetRoomList(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request_roomList: Request_RoomList_V4
    ): Call<Response_RoomList>

    @POST("GetRoomList_V4")
    fun callGetRoomList_V4(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request_roomList: Request_RoomList_V4
    ): Call<Response_RoomList>

    /**
     * Same path and types as TellerApi.getStationQueueTypeList.
     */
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
    fun getStatusList(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request_empty: Request_Empty
    ): Call<ResponseStatusList>
    @POST("GetStatusMasterList")
    fun getStatusMasterList(
            @Header("X-QueqHospital-UserToken") user_token: String,
            @Body request_empty: Request_Empty
    ): Call<ResponseStatusMasterList>

}
