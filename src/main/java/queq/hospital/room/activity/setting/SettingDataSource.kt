/*
 * Declares the login call as a stream from a Request_Login to a ResponseLogin_V2.
 */
package queq.hospital.room.activity.setting

import io.reactivex.Flowable
import queq.hospital.room.datarequest.Request_Login
import queq.hospital.room.dataresponse.ResponseLogin_V2

interface SettingDataSource {
    fun callLogin(request: Request_Login): Flowable<ResponseLogin_V2>
}
