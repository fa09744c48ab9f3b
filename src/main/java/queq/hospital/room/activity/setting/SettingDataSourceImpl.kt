/*
 * Performs the login call against RoomApi, passing each response through ResponseUtil and casting
 * it to ResponseLogin_V2. The request runs on a new thread and results arrive on the Android main
 * thread, so callers can update UI state directly.
 */
package queq.hospital.room.activity.setting

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import queq.hospital.room.api.RoomApi
import queq.hospital.room.datarequest.Request_Login
import queq.hospital.room.dataresponse.ResponseLogin_V2
import queq.hospital.room.utils.ResponseUtil

class SettingDataSourceImpl(
    private val api: RoomApi,
    val userToken: String
) : SettingDataSource {

    override fun callLogin(request: Request_Login): Flowable<ResponseLogin_V2> {
        // Each raw response passes through ResponseUtil and is cast; a non-ResponseLogin_V2
        // result throws into the error path.
        return api.callLogin(request)
            .map { response ->
                ResponseUtil.response(response) as ResponseLogin_V2
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
