/*
 * Settings screen for the hospital room queue app. It shows the signed-in user, a build label and
 * the current queue options read from preferences, and it lets the user log out, run a command
 * dialog or switch language. Server work goes through a QueueStatusPresenter that is rebuilt
 * against either the login base URL or the normal base URL, and every login switches to the login
 * URL first and back afterwards. Each reply passes through checkMessage, which turns return codes
 * and exceptions into alerts plus a boolean for the caller's continuation. reLogin chains the
 * master-data reloads so that each one starts only after the previous one succeeds, and result
 * codes 2000, 3000 and 3001 tell the calling screen whether the user logged out, re-logged after a
 * language change, or re-logged from the command dialog.
 */
package queq.hospital.room.activity

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.orhanobut.hawk.Hawk

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

import okhttp3.internal.http2.ConnectionShutdownException

import queq.hospital.room.Constant
import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.status.update.QueueStatusPresenter
import queq.hospital.room.activity.status.update.QueueStatusService
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.TellerApi
import queq.hospital.room.api.UpdateQueueStatusService
import queq.hospital.room.api.helper.TokenException
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.customview.BottomSheetView
import queq.hospital.room.customview.dialog.DialogCommand
import queq.hospital.room.dataresponse.ResponseReturn
import queq.hospital.room.datamodel.Language
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datarequest.Request_ChangeStaffLanguage
import queq.hospital.room.helper.AutoLogin
import queq.hospital.room.helper.CacheFile
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.getTypeList
import queq.hospital.room.utils.material
import queq.hospital.room.utils.setNewDataStatusIsShowItem

import retrofit2.Call

import service.library.app.DialogCreate
import service.library.connection.ConnectService
import service.library.connection.listener.CallBack

import timber.log.Timber

/**
 * Handles clicks on the back button, logout text, command row and language row, and receives
 * connection-state changes from the header.
 */
class SettingActivity : BaseActivity(), View.OnClickListener,HeaderLayout.OnHeaderListener {

    /**
     * A single Queue instance handed to every presenter this screen builds, so the same object
     * survives each presenter rebuild.
     */
    val queue = Queue()
    /**
     * Last connection state reported through shareHeader. It starts false, so the language list
     * stays blocked until the header has reported a connection.
     */
    private var isConnect = false
    /**
     * Stays null until the end of onCreate, and dialogLoading does nothing while it is null.
     */
    private var progress: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<TextView>(R.id.txt_logout).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibtBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layoutCommand).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layoutLanguage).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibtBack).material(10)
        findViewById<TextView>(R.id.txt_logout).material(50)
        findViewById<HeaderLayout>(R.id.layoutHeaderSetting).apply {
            setHospitalData(true)
        }
        setText()
        initialize()
        setString(getDataConfigLanguage(this))
        // Built non-cancelable, so the user cannot dismiss the loading dialog while a request is
        // running; only dialogLoading(false) hides it.
        progress = ProgressDialog(this).apply {
            setMessage("Loading...")
            setCancelable(false)
        }
    }

    override fun shareHeader(isConnect: Boolean?) {
        // The !! throws a NullPointerException if the header ever passes null.
        this.isConnect = isConnect!!
        findViewById<HeaderLayout>(R.id.layoutHeaderSetting).checkConnection(isConnect)
    }

    override fun onResume() {
        super.onResume()
        // This activity registers itself as the header listener again on every resume.
        setHeaderListener(this, this)
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with setUnRegister in onStop, so the header only listens
        // while the screen is visible.
        findViewById<HeaderLayout>(R.id.layoutHeaderSetting).setRegister()
    }

    override fun onStop() {
        super.onStop()
        findViewById<HeaderLayout>(R.id.layoutHeaderSetting).setUnRegister()
    }

    /**
     * Builds the presenter on the normal base URL before any labels are filled in, then writes the
     * version label, the username, the option labels and the sort-type text.
     */
    override fun initialize() {
        super.initialize()

        assignValueTeller()
        val username = pref.userLogin
        val mode = pref.serverMode

        // The catch covers only the version lookup. If getPackageInfo throws, the version label
        // keeps its layout text, but the username, parameters and sort type are still set because
        // they come after the try.
        try {
            val version = packageManager.getPackageInfo(packageName, 0).versionName
            val versionSIT = resources.getString(R.string.versionSIT)
            val versionUAT = resources.getString(R.string.versionUAT)

            // 0 = SIT, 1 = UAT, otherwise production
            when {
                mode == 0 -> findViewById<TextView>(R.id.txtVersion).text = "S" + versionSIT
                mode == 1 -> findViewById<TextView>(R.id.txtVersion).text = "U" + versionUAT
                else -> findViewById<TextView>(R.id.txtVersion).text = "V" + version
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        findViewById<TextView>(R.id.txtUsername).text = username
        setParameter()
        setQueueListType()
    }

    /**
     * Differs from assignValueTeller only in the base URL. Both replace updateQueueApi and
     * mPresenter and capture pref.userToken at build time, so the presenter has to be rebuilt
     * whenever the stored token changes.
     */
    internal fun assignValueTellerLogin() {
        updateQueueApi = ConnectService(this@SettingActivity, RequestUrl.getBaseUrlLogin(this@SettingActivity), UpdateQueueStatusService::class.java).service()
        mPresenter = QueueStatusPresenter(queue, multiStation, this@SettingActivity, QueueStatusService(pref.userToken, updateQueueApi,tellerApi.service()))
    }

    internal fun assignValueTeller() {
        updateQueueApi = ConnectService(this@SettingActivity, RequestUrl.getBaseUrl(this@SettingActivity), UpdateQueueStatusService::class.java).service()
        mPresenter = QueueStatusPresenter(queue, multiStation, this@SettingActivity, QueueStatusService(pref.userToken, updateQueueApi,tellerApi.service()))
    }

    /**
     * Maps four preference values to their labels. It is called again after a command succeeds and
     * after each login, so the labels follow the newly saved preferences.
     */
    internal fun setParameter() {
        if (pref.noRoomQueue) {
            Timber.d("noRoomQueue 1 : " + pref.noRoomQueue )
            findViewById<TextView>(R.id.call_queue).text = getString().setting_page.txt_queue_department
        } else {
            Timber.d("noRoomQueue 2 : " + pref.noRoomQueue )
            findViewById<TextView>(R.id.call_queue).text = getString().setting_page.txt_queue_room
        }


        if (pref.callMultiQueue) {
            findViewById<TextView>(R.id.txtMultiCall).text = getString().setting_page.txt_conf_on
        } else {
            findViewById<TextView>(R.id.txtMultiCall).text = getString().setting_page.txt_conf_off
        }

        // Only the exact string "room" selects the room label; any other value, including null,
        // shows the all label.
        if (pref.roomInfo == "room") {
            findViewById<TextView>(R.id.txtSelectRoomInfo).text = getString().setting_page.txt_room
        } else {
            findViewById<TextView>(R.id.txtSelectRoomInfo).text = getString().setting_page.txt_all
        }

        // This text is the literal "true" or "false", not localized. Any value other than false
        // shows "true".
        if (pref.comeBack == false) {
            findViewById<TextView>(R.id.txtComeBack).text = "false"
        } else {
            findViewById<TextView>(R.id.txtComeBack).text = "true"
        }
    }

    private fun setQueueListType() {
        findViewById<TextView>(R.id.text_sort_queue).text = getTypeList(this)
    }

    /**
     * Works out which view was tapped by comparing v with a fresh findViewById lookup of each
     * tappable view.
     */
    override fun onClick(v: View) {
        if (v == findViewById<ImageButton>(R.id.ibtBack)) {
            finish()

        } else if (v == findViewById<TextView>(R.id.txt_logout)) {
            AlertDialog.Builder(this).setMessage(getString().setting_page.txt_dialog_logout).setPositiveButton(getString().setting_page.txt_ok) { _, _ ->
                setResult(2000)
                pref.clearPreferences()
                AutoLogin(applicationContext).clearAuthFileUser()
                CacheFile.clearCacheStatusQueue()
                Hawk.delete(Constant.VERSION)
                finish()
            }.setNegativeButton(getString().setting_page.txt_cancel, DialogInterface.OnClickListener { _, _ ->

            }).setIcon(android.R.drawable.ic_dialog_alert).show()
        } else if (v == findViewById<RelativeLayout>(R.id.layoutCommand)) {
            // The dismiss listener gets a result string. "success" shows a confirmation whose OK
            // button redraws the parameters, "login" rebuilds the presenter on the login URL and
            // logs in again, and any other value does nothing.
            val dialog = DialogCommand(this)
            dialog.show()
            dialog.setDialogDismissListener {
                if (it == "success" && it.isNotEmpty()) {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setMessage(getString().setting_page.txt_command_success)
                    alertDialog.setPositiveButton(getString().main_page.txt_ok) { _, _ ->
                        setParameter()
                    }
                    alertDialog.show()
                } else if (it == "login") {
                    assignValueTellerLogin()
                    reLogin()
                }
            }
        } else if (v == findViewById<RelativeLayout>(R.id.layoutLanguage)) {
            // The loading dialog is hidden inside the presenter callback. The bottom sheet opens
            // only while isConnect is true; otherwise the load-failure alert appears even if a
            // list came back.
            dialogLoading(true)
            mPresenter.callGetLanguageList {
                dialogLoading(false)
                if (isConnect){
                    bottomSheet(it)
                }else{
                    DialogCreate.Alert(this,resources.getString(R.string.txt_fail_load_lang),getString().main_page.txt_ok)
                }
            }
        }
    }

    internal fun reLogin() {
        // Deleting the cached room and station lists from Hawk makes them load fresh after the new
        // login.
        dialogLoading(true)

        Hawk.delete("getRoomList_V3")
        Hawk.delete("getStationList_V3")

        // After a successful login, reload the master data one step after another
        mPresenter.callLogin { returnCode, returnMessage, t ->
            checkMessage(returnCode,returnMessage,t){
                // The presenter is rebuilt with the normal base URL and, after a successful
                // login, the token it just saved.
                assignValueTeller()
                // The six reloads then run in a fixed order: station queue types, status list,
                // status master, customer level, patient type, end room status. A false at any
                // step stops the chain after checkMessage's alert, and the toast appears only when
                // all six succeed.
                if (it){
                    findViewById<HeaderLayout>(R.id.layoutHeaderSetting).setHospitalData(true)
                    // 3001 marks a re-login from the command dialog, which the caller can tell
                    // apart from 3000 after a language change.
                    setResult(3001)
                    setParameter()
                    callGetStationQueueTypeList {res ->
                        if(res){
                            getStatusList {res ->
                                if (res) {
                                    getStatusMasterList {res ->
                                        if (res) {
                                            getCustomerLevelMasterList {res ->
                                                if (res) {
                                                    getPatientTypeMasterList {res ->
                                                        if (res) {
                                                            getEndRoomStatus {res ->
                                                                if (res) {
                                                                    Toast.makeText(this,getString().setting_page.txt_re_login_success,Toast.LENGTH_SHORT).show()
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Like the other reload helpers, it shows the loading dialog and leaves checkMessage to
     * dismiss it. The returned list is not used here; only success is passed on.
     */
    internal fun getEndRoomStatus(callBack: (Boolean) -> Unit) {
        dialogLoading(true)
        mPresenter.getEndRoomStatus { list, returnCode, returnMessage, t ->
            checkMessage(returnCode, returnMessage, t) {
                callBack(it)
            }
        }
    }

    internal fun getPatientTypeMasterList(callBack: (Boolean) -> Unit) {
        dialogLoading(true)
        mPresenter.getPatientTypeMasterList { returnCode, returnMessage, t ->
            checkMessage(returnCode, returnMessage, t) {
                callBack(it)
            }
        }
    }

    internal fun getCustomerLevelMasterList(callBack: (Boolean) -> Unit) {
        dialogLoading(true)
        mPresenter.getCustomerLevelMasterList { returnCode, returnMessage, t ->
            checkMessage(returnCode, returnMessage, t) {
                callBack(it)
            }
        }
    }

    internal fun getStatusMasterList(callBack: (Boolean) -> Unit) {
        dialogLoading(true)
        mPresenter.getStatusMasterList { returnCode, returnMessage, t ->
            checkMessage(returnCode, returnMessage, t) {
                callBack(it)
            }
        }
    }

    internal fun getStatusList(callBack: (Boolean) -> Unit) {
        dialogLoading(true)
        // The list is checked only after checkMessage accepts the reply.
        mPresenter.getStatusList { list, returnCode, returnMessage, t ->
            checkMessage(returnCode, returnMessage, t) {
                // An empty list skips setNewDataStatusIsShowItem but still reports whatever
                // checkMessage decided, so code "0000" with an empty list continues the chain.
                if (list.size > 0) {
                    setNewDataStatusIsShowItem(list)
                }
                callBack(it)
            }
        }
    }

    internal fun callGetStationQueueTypeList(callBack: (Boolean) -> Unit) {
        dialogLoading(true)
        mPresenter.callGetStationQueueTypeList { returnCode, returnMessage, t ->
            checkMessage(returnCode, returnMessage, t) {
                callBack(it)
            }
        }
    }

    /**
     * Code and message both non-empty means a server reply: "0000" gives true; "9001" logs out
     * when OK is tapped; "9002", "9003" and "9004" show localized login texts; any other code
     * shows the server message. If either value is empty, the exception decides. For example,
     * "0000" with an empty message falls into the exception branch and reports false.
     */
    internal fun checkMessage(returnCode: String, returnMessage: String, exception: Throwable, isSuccess: (Boolean) -> Unit) {
        // The loading dialog is dismissed first, so every response path hides it, whatever the
        // outcome.
        dialogLoading(false)
        if (returnCode != "" && returnMessage != "") {
            if (returnCode != "0000") {
                if (returnCode == "9001") {
                    Timber.d("checkMessage : 1")
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setMessage(exception.message.toString())
                    alertDialog.setPositiveButton(getString().main_page.txt_ok) { _, _ ->
                        setResult(2000)
                        pref.clearPreferences()
                        AutoLogin(applicationContext).clearAuthFileUser()
                        CacheFile.clearCacheStatusQueue()
                        Hawk.delete(Constant.VERSION)
                        finish()
                    }.show()
                    // isSuccess(false) runs right after the alert is shown, before the user taps
                    // OK, so callers continue while the logout is still pending.
                    isSuccess(false)
                } else {
                    var message = returnMessage
                    when (returnCode) {
                        "9002" -> message = getString().login_page.txt_invalid_login!!
                        "9003" -> message = getString().login_page.txt_invalid_login!!
                        "9004" -> message = getString().login_page.txt_user_not_allow!!
                    }
                    DialogCreate.Alert(this, message, getString().main_page.txt_ok)
                    isSuccess(false)
                }
            } else {
                isSuccess(true)
            }
        } else {
            // Each exception type gets its own alert. A TokenException runs the same logout
            // sequence as code 9001, and connection failures show the not-connected or
            // connection-lost texts.
            when (exception) {
                is TokenException -> {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setMessage(exception.message.toString())
                    alertDialog.setPositiveButton(getString().main_page.txt_ok) { _, _ ->
                        setResult(2000)
                        pref.clearPreferences()
                        AutoLogin(applicationContext).clearAuthFileUser()
                        CacheFile.clearCacheStatusQueue()
                        Hawk.delete(Constant.VERSION)
                        finish()
                    }.show()
                }
                is UnknownHostException -> DialogCreate.Alert(this, getString(R.string.text_dialog_notconnect), getString().main_page.txt_ok)
                is SocketTimeoutException -> DialogCreate.Alert(this, getString(R.string.text_dialog_connect_loss), getString().main_page.txt_ok)
                is SSLHandshakeException -> DialogCreate.Alert(this, "Time Out", getString().main_page.txt_ok)
                is ConnectionShutdownException -> DialogCreate.Alert(this, getString(R.string.text_dialog_notconnect), getString().main_page.txt_ok)
                is ConnectException -> DialogCreate.Alert(this, getString(R.string.text_dialog_notconnect), getString().main_page.txt_ok)
                else -> DialogCreate.Alert(this, exception.message.toString(), getString().main_page.txt_ok)
            }
            // This branch always reports false, including for unrecognised exceptions.
            isSuccess(false)
        }
    }

    private fun dialogLoading(isShow :Boolean) {
        if (isShow){
            progress?.show()
        }else{
            progress?.dismiss()
        }
    }

    /**
     * The current langCode is captured before the sheet opens. On success, a changed
     * GlobalVar.langCode clears zoneLink and triggers login(), while picking the same language
     * skips re-login. On failure, an empty textError falls back to the generic load-failure text.
     * Default language and strings are reapplied on every result.
     */
    private fun bottomSheet(datas: List<Language>) {
        val langCode = GlobalVar.langCode
        BottomSheetView(isConnect,datas, 1){ isSuccess,textError ->
            setDefaultLanguage()
            setString(getDataConfigLanguage(this))
             if (isSuccess){
                 if (langCode != GlobalVar.langCode){
                     pref.zoneLink = ""
                     login()
                 }
             }else{
                 if(textError.isEmpty()){
                     DialogCreate.Alert(this,resources.getString(R.string.txt_fail_load_lang),getString().main_page.txt_ok)
                 }else{
                     DialogCreate.Alert(this,textError,getString().main_page.txt_ok)
                 }
             }
        }.apply {
            show(this@SettingActivity.supportFragmentManager,this.tag)
        }
    }

    /**
     * A failed login shows checkMessage's alert. Labels, header and parameters are redrawn from
     * preferences after a successful one, and the presenter returns to the normal base URL.
     */
    fun login() {
        dialogLoading(true)
        // The presenter moves to the login base URL for callLogin, and assignValueTeller inside
        // the checkMessage callback moves it back whether or not the login succeeded.
        assignValueTellerLogin()
        mPresenter.callLogin { returnCode, returnMessage, t ->
            checkMessage(returnCode, returnMessage, t) {
                if (it) {
                    // setText runs again so the static labels show the newly selected language.
                    setText()
                    findViewById<HeaderLayout>(R.id.layoutHeaderSetting).setHospitalData(true)
                    // 3000 marks a re-login caused by a language change.
                    setResult(3000)
                    setParameter()
                }
                assignValueTeller()
            }
            dialogLoading(false)

        }
    }

    /**
     * Every close, including both logout paths, plays the slide-out animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }


    /**
     * Fills the static labels from the current language config, and the language row from
     * GlobalVar.langName. It runs in onCreate and again after a language-change login.
     */
    private fun setText() {
        findViewById<TextView>(R.id.setting).text = getString().setting_page.txt_head_setting
        findViewById<TextView>(R.id.textUsername).text = getString().setting_page.txt_username
        findViewById<TextView>(R.id.queue_continue).text = getString().setting_page.txt_call_multi
        findViewById<TextView>(R.id.called_queue).text = getString().setting_page.txt_call_queue_setting
        findViewById<TextView>(R.id.sortQueue).text = getString().setting_page.txt_sort_queue
        findViewById<TextView>(R.id.textLanguage).text = getString().setting_page.txt_language
        findViewById<TextView>(R.id.command).text = getString().setting_page.txt_command
        findViewById<TextView>(R.id.txt_logout).text = getString().setting_page.txt_logout
        findViewById<TextView>(R.id.txtSelectLanguage).text =  GlobalVar.langName
        findViewById<TextView>(R.id.textRoomInfo).text = getString().setting_page.txt_room_info
    }


    /**
     * Sends the given language, with the token from a new PreferencesManager, to the normal base
     * URL through TellerApi. Both callbacks are empty, so the result is not acted on.
     */
    private fun changeStaffLanguage(language :String) {
        PreferencesManager(this).apply {
            ConnectService(this@SettingActivity, RequestUrl.getBaseUrl(this@SettingActivity), TellerApi::class.java).apply {
                this.callService(this.service().changeStaffLanguage(userToken,Request_ChangeStaffLanguage(language)),getString().main_page.txt_ok,object :
                    CallBack<ResponseReturn> {
                    override fun onError(call: Call<ResponseReturn>?, t: Throwable?) {

                    }

                    override fun onSuccess(call: Call<ResponseReturn>?, response: ResponseReturn?) {

                    }

                })
            }
        }
    }

}
