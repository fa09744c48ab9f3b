/*
 * Shows the signed-in staff member's settings (username, build label, call-queue options, sort
 * type, language) and handles logout, a command dialog, language switching and re-login. Clicks go
 * through onClick, which hands network work to mPresenter, a QueueStatusPresenter that
 * assignValueTeller or assignValueTellerLogin rebuilds against a different base URL. Every
 * presenter reply goes through checkMessage, which hides the progress dialog and turns a code,
 * message and throwable into a Boolean or an alert. reLogin chains six data fetches after the
 * login, each starting only when the previous one reported success. Logging out sets result 2000,
 * and a successful login or re-login sets 3000 or 3001 for the caller.
 */
package queq.hospital.room.activity.setting

import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.orhanobut.hawk.Hawk

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

import kotlinx.android.synthetic.main.activity_setting.*

import okhttp3.internal.http2.ConnectionShutdownException

import queq.hospital.room.Constant
import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.BaseActivity
import queq.hospital.room.activity.status.update.QueueStatusPresenter
import queq.hospital.room.activity.status.update.QueueStatusService
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.RoomApi
import queq.hospital.room.api.TellerApi
import queq.hospital.room.api.UpdateQueueStatusService
import queq.hospital.room.api.helper.TokenException
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.customview.BottomSheetView
import queq.hospital.room.customview.dialog.DialogCommand
import queq.hospital.room.datamodel.Language
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datarequest.Request_ChangeStaffLanguage
import queq.hospital.room.dataresponse.ResponseReturn
import queq.hospital.room.helper.AutoLogin
import queq.hospital.room.helper.CacheFile
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.getTypeList
import queq.hospital.room.utils.material
import queq.hospital.room.utils.setNewDataStatusIsShowItem

import service.library.app.DialogCreate
import service.library.connection.ConnectService
import service.library.connection.listener.CallBack

import retrofit2.Call

import timber.log.Timber

/**
 * Listens for clicks on four views and, through HeaderLayout.OnHeaderListener, receives
 * connectivity reports in shareHeader.
 */
class SettingActivity : BaseActivity(), View.OnClickListener,HeaderLayout.OnHeaderListener {

    /**
     * Built in onCreate against the login base URL; its service and the user token feed
     * SettingDataSourceImpl, which the view model factory receives.
     */
    private var api : ConnectService<RoomApi>? = null
    private var factory : SettingViewModel.Factory? = null
    private var dataSource : SettingDataSourceImpl? = null
    private var viewModel : SettingViewModel? = null
    /**
     * Created in onCreate after initialize has run; dialogLoading reaches it through safe calls,
     * so a call before creation does nothing.
     */
    private var progress : ProgressDialog? = null
    /**
     * Last connectivity value passed to shareHeader. It starts false, so the language row shows
     * the failure alert until the header reports a connection.
     */
    private var isConnect = false
    /**
     * Passed to every QueueStatusPresenter this screen builds, so each rebuild of mPresenter
     * shares this same instance.
     */
    val queue = Queue()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        val t_logout = findViewById<TextView>(R.id.txt_logout)
        t_logout.setOnClickListener(this)

        val ibtBack = findViewById<ImageButton>(R.id.ibtBack)
        ibtBack.setOnClickListener(this)

        val layoutCommand = findViewById<RelativeLayout>(R.id.layoutCommand)
        layoutCommand.setOnClickListener(this)

        val layoutLanguage = findViewById<RelativeLayout>(R.id.layoutLanguage)
        layoutLanguage.setOnClickListener(this)

        ibtBack.material(10)
        t_logout.material(50)

        layoutHeaderSetting.setHospitalData(true)

        // setText, initialize and setParameter read the views, the preferences and the presenter
        // fields, which are all ready here; progress, api and viewModel are only assigned below.
        setText()
        initialize()

        setString(getDataConfigLanguage())
        progress = ProgressDialog(this).apply {
            setMessage("Loading...")
            setCancelable(false)
        }

        // The factory hands the data source to SettingViewModel; ViewModelProvider keeps one
        // instance per activity scope, so a recreated activity gets the same view model back.
        api = ConnectService(this, RequestUrl.getBaseUrlLogin(this), RoomApi::class.java)
        dataSource = SettingDataSourceImpl(api!!.service(), pref.userToken)
        factory = SettingViewModel.Factory(this.application, dataSource!!)
        viewModel = ViewModelProvider(this, factory!!).get(SettingViewModel::class.java)
    }

    /**
     * Builds the presenter against the normal base URL, then fills the username, build label, call
     * settings and sort type.
     */
    override fun initialize() {
        super.initialize()
        assignValueTeller()

        val user = pref.userLogin
        val mode = pref.serverMode
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            val sversion = resources.getString(R.string.versionSIT)
            val uversion = resources.getString(R.string.versionUAT)

            // serverMode 0 shows "S" plus the versionSIT string and 1 shows "U" plus versionUAT.
            // Any other mode shows "V" plus the installed versionName.
            when (mode) {
                0 ->
                    txtVersion.text = "S$sversion"
                1 ->
                    txtVersion.text = "U$uversion"
                else ->
                    txtVersion.text = "V$version"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // If package info is missing, txtVersion keeps its layout text, but the username and
            // parameters below are still filled.
            e.printStackTrace()
        }

        txtUsername.text = user
        setParameter()
        setQueueListType()
    }

    /**
     * Same as assignValueTeller except that updateQueueApi targets getBaseUrlLogin; tellerApi is
     * unchanged. mPresenter is replaced, so presenter calls made after this use the login URL
     * until assignValueTeller runs again.
     */
    fun assignValueTellerLogin(){
        updateQueueApi = ConnectService(this@SettingActivity, RequestUrl.getBaseUrlLogin(this@SettingActivity), UpdateQueueStatusService::class.java).service()
        val serviceQueue = QueueStatusService(pref.userToken, updateQueueApi, tellerApi.service())
        mPresenter = QueueStatusPresenter(queue,multiStation,this@SettingActivity, serviceQueue)

    }

    /**
     * Replaces mPresenter with one whose update service targets getBaseUrl; reLogin and login call
     * it after their login call.
     */
    fun assignValueTeller(){
        updateQueueApi = ConnectService(this@SettingActivity, RequestUrl.getBaseUrl(this@SettingActivity), UpdateQueueStatusService::class.java).service()
        val serviceQueue = QueueStatusService(pref.userToken, updateQueueApi, tellerApi.service())
        mPresenter = QueueStatusPresenter(queue,multiStation,this@SettingActivity, serviceQueue)
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume, so the header reports to this screen again after it returns
        // to the foreground.
        setHeaderListener(this,this)
    }

    override fun onStart() {
        super.onStart()
        // Paired with setUnRegister in onStop, so the header only listens while the screen is
        // visible.
        layoutHeaderSetting.setRegister()
    }

    override fun onStop() {
        super.onStop()
        layoutHeaderSetting.setUnRegister()
    }

    override fun shareHeader(isConnect: Boolean?) {
        // Stores the flag before updating the header, so a language click made right after sees
        // the same state the header shows.
        this.isConnect = isConnect!!
        layoutHeaderSetting.checkConnection(isConnect)
    }

    /**
     * Copies four preference values into their labels. It runs at start-up, after a successful
     * command and after each successful login or re-login, so the labels show the stored settings.
     */
    fun setParameter() {

        if(pref.noRoomQueue) {
            Timber.d("noRoomQueue 1 : "+pref.noRoomQueue)
            call_queue.text = string.setting_page.txt_queue_department
        }else {
            Timber.d("noRoomQueue 2 : "+pref.noRoomQueue)
            call_queue.text = string.setting_page.txt_queue_room
        }

        if(pref.callMultiQueue) txtMultiCall.text = string.setting_page.txt_conf_on
        else txtMultiCall.text = string.setting_page.txt_conf_off

        // Only the exact value "room" selects txt_room; any other value, empty included, shows
        // txt_all.
        if(pref.roomInfo == "room" ) txtSelectRoomInfo.text = string.setting_page.txt_room
        else txtSelectRoomInfo.text = string.setting_page.txt_all

        // Shown as the literal words true or false, not as a translated text.
        if(!pref.comeBack) txtComeBack.text = "false"
        else txtComeBack.text = "true"

    }

    private fun setQueueListType() {
        text_sort_queue.text = getTypeList()
    }

    /**
     * Each click is matched by identity against freshly looked-up views; a view not listed here is
     * ignored.
     */
    override fun onClick(v: View) {
        when {
            v === findViewById<View>(R.id.ibtBack) -> finish()
            v === findViewById<View>(R.id.txt_logout) -> {
                AlertDialog.Builder(this)
                        .setMessage(string.setting_page.txt_dialog_logout)
                        .setPositiveButton(string.setting_page.txt_ok) { _, _ ->
                            this@SettingActivity.setResult(2000)
                            // Clears the preferences, the saved auth file, the cached queue status
                            // and the stored version before finishing, so no saved login remains.
                            // checkMessage repeats the same steps for code 9001 and
                            // TokenException.
                            pref.clearPreferences()
                            AutoLogin(applicationContext).clearAuthFileUser()
                            CacheFile.clearCacheStatusQueue()
                            Hawk.delete(Constant.VERSION)
                            finish()
                        }
                        .setNegativeButton(string.setting_page.txt_cancel) { _, _ ->
                            //No button clicked
                        }
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
            }
            // The dismiss listener is set after show(). Result "success" opens a confirmation
            // whose OK re-reads the preferences into the labels. Result "login" moves the
            // presenter to the login URL and runs reLogin, and any other result does nothing.
            v === findViewById<View>(R.id.layoutCommand) -> {
                val command = DialogCommand(this@SettingActivity)
                command.show()
                command.setDialogDismissListener { result ->
                    if (result == "success") {
                        if(result.isNotEmpty()){
                            val builder = AlertDialog.Builder(this@SettingActivity)
                            builder.setMessage(string.setting_page.txt_command_success)
                            builder.setPositiveButton(string.main_page.txt_ok)
                            { _, _ -> setParameter() }
                            builder.show()
                        }

                    } else if (result == "login") {
                        assignValueTellerLogin()
                        reLogin()
                    }
                }
            }
            v === findViewById<View>(R.id.layoutLanguage) -> {
                dialogLoading(true)
                // The loading dialog is hidden before the branch. The list is shown only when the
                // header last reported a connection; otherwise the failure alert appears whatever
                // the call returned.
                mPresenter.callGetLanguageList { isSuccess ->
                    dialogLoading(false)
                    if(isConnect) bottomSheet(isSuccess)
                    else {
                        DialogCreate.Alert(this,resources.getString(R.string.txt_fail_load_lang),string.main_page.txt_ok)
                    }
                }
            }
        }
    }

    /**
     * Captures the language code before the sheet opens so the callback can tell whether the user
     * changed it. The list must be non-null here.
     */
    private fun bottomSheet(list: List<Language>?){
            val langCode = GlobalVar.langCode
            val bottomSheet = BottomSheetView(isConnect,list!!,1) { isSuccess,textError ->
                setDefaultLanguage()
                setString(getDataConfigLanguage())
                if (isSuccess) {
                    if(langCode != GlobalVar.langCode) {
                        pref.zoneLink = ""
                        pref.zoneLinkApi = ""
                        pref.zoneLinkSocket = ""
                        login()
                    }
                } else {
                    // An empty error text falls back to the generic "failed to load language"
                    // string.
                    if(textError.isEmpty()) DialogCreate.Alert(this,resources.getString(R.string.txt_fail_load_lang),string.main_page.txt_ok)
                    else DialogCreate.Alert(this,textError,string.main_page.txt_ok)
                }
            }
            bottomSheet.show(supportFragmentManager, bottomSheet.tag)
    }

    /**
     * Shows or hides the single shared progress dialog; every network step below shows it and
     * checkMessage hides it.
     */
    private fun dialogLoading(isShow: Boolean) {
        if(isShow) progress?.show() else progress?.dismiss()
    }

    fun reLogin() {
        dialogLoading(true)
        // Removes the cached room and station lists held under these two keys before logging in
        // again.
        Hawk.delete("getRoomList_V3")
        Hawk.delete("getStationList_V3")

        mPresenter.callLogin { code, message, t ->
            checkMessage(code, message, t) { isSuccess ->
                // Success or not, the presenter goes back to the normal base URL.
                assignValueTeller()
                // Each step runs only when the previous one passed true. A false stops the chain
                // after checkMessage has shown its alert, so the toast appears only when the login
                // and all six fetches succeed.
                if (isSuccess) {
                    layoutHeaderSetting.setHospitalData(true)
                    this@SettingActivity.setResult(3001)
                    setParameter()
                    // Order of fetches: station queue types, status list, status master, customer
                    // level, patient type, end-room status.
                    callGetStationQueueTypeList { isSuccess2 ->
                        if (isSuccess2) {
                            getStatusList { isSuccess3 ->
                                if (isSuccess3) {
                                    getStatusMasterList { isSuccess4 ->
                                        if (isSuccess4) {
                                            getCustomerLevelMasterList { isSuccess5 ->
                                                if (isSuccess5) {
                                                    getPatientTypeMasterList { isSuccess6 ->
                                                        if (isSuccess6) {
                                                            getEndRoomStatus { isSuccess7 ->
                                                                if (isSuccess7) {
                                                                    Toast.makeText(this@SettingActivity, string.setting_page.txt_re_login_success, Toast.LENGTH_SHORT).show()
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
     * The returned list is not used here; only the success flag from checkMessage is passed on.
     */
    fun getEndRoomStatus(callBack: (Boolean) -> Unit) {
        dialogLoading(true)
        mPresenter.getEndRoomStatus { list, code, message, t ->
            checkMessage(code, message, t) {
                callBack(it)
            }
        }
    }

    fun getPatientTypeMasterList(callBack: (Boolean) -> Unit) {
        dialogLoading(true)
        mPresenter.getPatientTypeMasterList{ code, message, t ->
            checkMessage(code, message, t) {
                callBack(it)
            }
        }
    }

    fun getCustomerLevelMasterList(callBack: (Boolean) -> Unit) {
        dialogLoading(true)
        mPresenter.getCustomerLevelMasterList { code, message, t ->
            checkMessage(code, message, t) {
                callBack(it)
            }
        }
    }

    fun getStatusMasterList(callBack: (Boolean) -> Unit) {
        dialogLoading(true)
        mPresenter.getStatusMasterList { code, message, t ->
            checkMessage(code, message, t) {
                callBack(it)
            }
        }
    }

    /**
     * A non-empty list is stored through setNewDataStatusIsShowItem before success is reported. An
     * empty list leaves earlier data untouched but still reports whatever checkMessage decides.
     */
    fun getStatusList(callBack: (Boolean) -> Unit) {
        dialogLoading(true)
        mPresenter.getStatusList { list, code, message, t ->
            checkMessage(code, message, t) {
                if(list.isNotEmpty()){
                    setNewDataStatusIsShowItem(list)
                }
                callBack(it)
            }
        }
    }

    fun callGetStationQueueTypeList(callBack: (Boolean) -> Unit) {
        dialogLoading(true)
        mPresenter.callGetStationQueueTypeList { code, message, t ->
            checkMessage(code, message, t) {
                callBack(it)
            }
        }
    }

    /**
     * A non-empty code and message mean a server reply; otherwise the throwable decides the alert.
     * isSuccess is called exactly once on every path, and before the user taps any alert. Example:
     * code "9003" with message "x" shows txt_invalid_login and passes false.
     */
    fun checkMessage(code: String, message: String, t: Throwable, isSuccess: (Boolean) -> Unit) {
        dialogLoading(false)
        when {
            // A code of "0000" with an empty message does not count as success; it falls to the
            // throwable branch.
            code != "" && message != "" -> {
                if(code == "0000"){
                    isSuccess(true)
                }
                else if(code == "9001"){
                    Timber.d("checkMessage : 1")
                    val builder = AlertDialog.Builder(this@SettingActivity)
                    builder.setMessage(t.message.toString())
                    builder.setPositiveButton(string.main_page.txt_ok) { _, _ ->
                        this@SettingActivity.setResult(2000)
                        pref.clearPreferences()
                        AutoLogin(applicationContext).clearAuthFileUser()
                        CacheFile.clearCacheStatusQueue()
                        Hawk.delete(Constant.VERSION)
                        finish()
                    }
                    builder.show()
                    isSuccess(false)
                }
                else {
                    // Codes 9002 and 9003 share one text. Any other code shows the server's own
                    // message.
                    val txtErr = when (code) {
                        "9002" -> string.login_page.txt_invalid_login
                        "9003" -> string.login_page.txt_invalid_login
                        "9004" -> string.login_page.txt_user_not_allow
                        else -> message
                    }

                    DialogCreate.Alert(this, txtErr, string.main_page.txt_ok)
                    isSuccess(false)
                }
            }
            else -> {
                // Example: an empty code with a SocketTimeoutException shows the connect-loss text
                // and passes false. Unknown host, refused connection and a shut-down connection
                // all share the not-connect text.
                when (t) {
                    is TokenException -> {
                        val builder = AlertDialog.Builder(this@SettingActivity)
                        builder.setMessage(t.message.toString())
                        builder.setPositiveButton(string.main_page.txt_ok) { _, _ ->
                            this@SettingActivity.setResult(2000)
                            pref.clearPreferences()
                            AutoLogin(applicationContext).clearAuthFileUser()
                            CacheFile.clearCacheStatusQueue()
                            Hawk.delete(Constant.VERSION)
                            finish()
                        }
                        builder.show()
                    }
                    is UnknownHostException -> DialogCreate.Alert(this@SettingActivity, getString(R.string.text_dialog_notconnect), string.main_page.txt_ok)
                    is SocketTimeoutException -> DialogCreate.Alert(this@SettingActivity, getString(R.string.text_dialog_connect_loss), string.main_page.txt_ok)
                    is SSLHandshakeException -> DialogCreate.Alert(this@SettingActivity, "Time Out", string.main_page.txt_ok)
                    is ConnectionShutdownException -> DialogCreate.Alert(this@SettingActivity, getString(R.string.text_dialog_notconnect), string.main_page.txt_ok)
                    is ConnectException -> DialogCreate.Alert(this@SettingActivity, getString(R.string.text_dialog_notconnect), string.main_page.txt_ok)
                    else -> DialogCreate.Alert(this@SettingActivity, t.message.toString(), string.main_page.txt_ok)
                }
                isSuccess(false)
            }
        }
    }

    fun login() {
        dialogLoading(true)
        viewModel?.login?.observe(this, Observer
        {
            when (it) {
                is ResponseData.Loading -> it.b
                is ResponseData.Fail -> {
                }
                is ResponseData.Detail -> {
                }
            }
        })

        // As in reLogin, the presenter is switched to the login base URL for callLogin. It is
        // switched back to getBaseUrl once the login succeeds; a failure shows checkMessage's alert.
        assignValueTellerLogin()
        // On success, setText relabels the screen in the newly chosen language and the caller
        // receives 3000. assignValueTeller runs last, after setParameter.
        mPresenter.callLogin { code, message, t ->
            checkMessage(code, message, t) { isSuccess ->
                if (isSuccess) {
                    setText()

                    layoutHeaderSetting.setHospitalData(true)
                    this@SettingActivity.setResult(3000)
                    setParameter()
                    assignValueTeller()
                }
            }
            // Runs after checkMessage, which has already hidden the dialog, so this extra dismiss
            // has no visible effect.
            dialogLoading(false)
        }
    }

    /**
     * Every exit, including logout and forced logout, plays the left-slide transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    /**
     * Each label comes from the current string set; the language row shows GlobalVar.langName
     * instead.
     */
    private fun setText() {
        findViewById<TextView>(R.id.setting).text = string.setting_page.txt_head_setting
        findViewById<TextView>(R.id.textUsername).text = string.setting_page.txt_username
        findViewById<TextView>(R.id.queue_continue).text = string.setting_page.txt_call_multi
        findViewById<TextView>(R.id.called_queue).text = string.setting_page.txt_call_queue_setting
        findViewById<TextView>(R.id.sortQueue).text = string.setting_page.txt_sort_queue
        findViewById<TextView>(R.id.textLanguage).text = string.setting_page.txt_language
        findViewById<TextView>(R.id.command).text = string.setting_page.txt_command
        findViewById<TextView>(R.id.txt_logout).text = string.setting_page.txt_logout
        findViewById<TextView>(R.id.txtSelectLanguage).text = GlobalVar.langName
        findViewById<TextView>(R.id.textRoomInfo).text = string.setting_page.txt_room_info
    }

    private fun changeStaffLanguage(langCode : String){
        val pref = PreferencesManager(this)
        val service = ConnectService(this, RequestUrl.getBaseUrl(this), TellerApi::class.java)
        service.callService(
            service.service().changeStaffLanguage(pref.userToken, Request_ChangeStaffLanguage(langCode)),
            string.main_page.txt_ok,
            object : CallBack<ResponseReturn> {
                override fun onSuccess(call: Call<ResponseReturn>, response: ResponseReturn) {

                }

                override fun onError(call: Call<ResponseReturn>, t: Throwable) {

                }
            })
    }

}
