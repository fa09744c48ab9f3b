/*
 * Retrofit service that posts a Request_Login body to the login path and emits the decoded
 * response as a Flowable.
 */
package queq.hospital.room.api

import io.reactivex.Flowable
import queq.hospital.room.datarequest.Request_Login
import queq.hospital.room.dataresponse.ResponseLogin_V2
import retrofit2.http.Body
import retrofit2.http.POST

interface RoomApi {
    @POST("Authen/Login_V2")
    fun callLogin(@Body request_login: Request_Login): Flowable<ResponseLogin_V2>
}
