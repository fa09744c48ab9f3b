/*
 * Exposes login results to the UI as LiveData by subscribing to SettingDataSource.callLogin and
 * wrapping each outcome in ResponseData. A fetch posts Loading(true) on subscribe, then Detail or
 * Fail, and Loading(false) when the stream ends. Factory passes in the data source, which the
 * default provider cannot supply.
 */
package queq.hospital.room.activity.setting

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import queq.hospital.room.datarequest.Request_Login
import queq.hospital.room.dataresponse.ResponseLogin_V2

class SettingViewModel(
    application: Application,
    private val dataSource: SettingDataSource
) : AndroidViewModel(application) {

    private var disposable: Disposable? = null
    private val _loginLiveData = MutableLiveData<ResponseData<ResponseLogin_V2>>()
    val login: LiveData<ResponseData<ResponseLogin_V2>> = _loginLiveData

    fun fetchReLogin(request: Request_Login) {
        disposable = dataSource.callLogin(request)
            .doOnSubscribe { _loginLiveData.postValue(ResponseData.Loading(true)) }
            .doFinally {
                _loginLiveData.postValue(ResponseData.Loading(false))
                // Cleared here so the field holds a subscription only while a login is in flight.
                disposable = null
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Assigned directly rather than posted because observeOn already delivers on
                    // the main thread.
                    _loginLiveData.value = ResponseData.Detail(it)
                },
                {
                    // A throwable with a null message yields the text "null" here.
                    _loginLiveData.value = ResponseData.Fail(it.message.toString())
                }
            )
    }

    class Factory(
        val application: Application,
        private val dataSource: SettingDataSource
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any requested class that SettingViewModel can be assigned to gets a new
            // SettingViewModel, and other classes throw.
            if (modelClass.isAssignableFrom(SettingViewModel::class.java)) {
                return SettingViewModel(application, dataSource) as T
            }
            throw IllegalArgumentException(("ViewModel Not Found"))
        }
    }
}
