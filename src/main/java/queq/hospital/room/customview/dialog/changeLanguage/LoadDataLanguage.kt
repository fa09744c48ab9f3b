/*
 * Loads the language list from the queue-status data source and passes it to one registered
 * callback, but only when the response's return code is success. Call setReturnSuccessListener
 * before getLanguageList, because the success path force-unwraps the listener. The subscription is
 * added to the base presenter's compositeDisposable. Failures go to handleError, where a
 * TokenException opens a dialog that clears preferences and returns to LoginActivity.
 */
package queq.hospital.room.customview.dialog.changeLanguage

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import android.widget.Toast
import io.reactivex.functions.Consumer
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import queq.hospital.room.R
import queq.hospital.room.activity.LoginActivity
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.api.helper.TokenException
import queq.hospital.room.activity.status.update.QueueStatusDataSource
import queq.hospital.room.common.BasePresenter
import queq.hospital.room.common.View
import queq.hospital.room.datamodel.Language
import queq.hospital.room.datarequest.Request_Empty
import queq.hospital.room.dataresponse.ResponseLanguage
import queq.hospital.room.helper.PreferencesManager

class LoadDataLanguage(private val context: Context, private val data: QueueStatusDataSource) : BasePresenter<View>() {

    /**
     * Stays null until setReturnSuccessListener is called.
     */
    private var languageListener: ((String, ArrayList<Language>) -> Unit)? = null

    val pref: PreferencesManager by lazy{ PreferencesManager(context) }

    fun getLanguageList(){

        val disposable = data.getLanguageList(Request_Empty())
                .subscribe(Consumer<ResponseLanguage> {
                    // A null response ends the consumer without calling the listener.
                    val languageResponse = it ?: return@Consumer
                    // Any other return code is dropped quietly, with no callback and no error.
                    if (languageResponse.return_code == CheckResult.RETURN_SUCCESS) {
                        languageListener!!(languageResponse.return_code!!,languageResponse.language_list)
                    }}
                ,this::handleError)
        compositeDisposable.add(disposable)

    }

    private fun handleError(it: Throwable) {

        // Only TokenException and SocketTimeoutException cause a visible reaction. Unknown host,
        // SSL and all other errors are ignored.
        if (it is TokenException) {

            val error_msg = it.message
            // If the exception has no message, the dialog shows an empty string.
            backLogin(error_msg?:"")

        } else if (it is SocketTimeoutException) {
            Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
        } else if (it is UnknownHostException) {
        } else if (it is SSLException) {
        }
    }

    /**
     * The OK handler casts context to Activity, so the presenter must be built with an Activity
     * context.
     */
    private fun backLogin(msg:String){
        val dialog = AlertDialog.Builder(context)
        dialog.setMessage(msg)
        dialog.setPositiveButton(R.string.text_dialog_ok){_, _ ->
            PreferencesManager(context).clearPreferences()
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
            (context as Activity).finish()
        }.show()
    }

    fun setReturnSuccessListener(languageListener:(String, ArrayList<Language>) -> Unit){
        this.languageListener = languageListener
    }
}
