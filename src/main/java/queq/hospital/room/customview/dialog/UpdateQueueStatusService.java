/*
 * Declares a Retrofit POST to AssignRoom that sends a Request_TransferSingleRoom body with the
 * user token header and returns a ResponseReturn.
 */
package queq.hospital.room.customview.dialog;

import queq.hospital.room.datarequest.Request_TransferSingleRoom;
import queq.hospital.room.dataresponse.ResponseReturn;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

interface UpdateQueueStatusService {
    @POST("AssignRoom")
    Call<ResponseReturn> callTransferRoomQueue(
            @Header("X-QueqHospital-UserToken") String token,
            @Body Request_TransferSingleRoom request
    );
}
