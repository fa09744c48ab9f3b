/*
 * Holds login screen state in a ViewModel, exposing a preset string as read-only LiveData and
 * keeping private fields for a queue status service, preferences and disposables.
 */
package queq.hospital.room.ui.login

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

import kotlin.properties.Delegates

import queq.hospital.room.activity.status.update.QueueStatusService
import queq.hospital.room.helper.PreferencesManager

class LoginViewModel : ViewModel() {

    /**
     * Set at construction, so each observer gets this string once it becomes active.
     */
    private val _text = MutableLiveData<String>().apply {
        value = "This is dashboard Fragment"
    }
    /**
     * lateinit: reading it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var dataSource: QueueStatusService
    private val compositeDisposable = CompositeDisposable()
    /**
     * Delegates.notNull throws IllegalStateException if read before a value is assigned.
     */
    private var pref: PreferencesManager by Delegates.notNull()
    /**
     * Read-only view of _text, so only this class can change the value.
     */
    val text: LiveData<String> = _text

    private fun callLogin(login_name:String, password: String, station_code: String, version: String, context: Context) {
    }

}
