/*
 * Signs a user in to the queue station app and loads the lookup data the queue screen needs before
 * opening it. At creation the activity does one of three things: it forwards straight to
 * QueueActivity when a user token is already stored, replays a login saved by AutoLogin, or waits
 * for the form. A successful login writes session fields to pref, rewrites the saved login and
 * language, and then starts a chain of network calls. In that chain each success callback starts
 * the next call and stores its result in Hawk under a fixed key. A step that fails either shows an
 * alert with a numbered suffix or simply ends; either way the chain stops and the user stays on
 * this screen.
 */
package queq.hospital.room.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.activity_login.*

import queq.hospital.room.R
import queq.hospital.room.GlobalVar
import queq.hospital.room.activity.BaseActivity
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.TellerApi
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.api.helper.TokenException
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.customview.BottomSheetView
import queq.hospital.room.customview.dialog.DialogFragmentSelectServer
import queq.hospital.room.datamodel.GetCustomerLevelMasterList
import queq.hospital.room.datamodel.Language
import queq.hospital.room.datamodel.ResponseGetPatientTypeMasterList
import queq.hospital.room.datarequest.Request_Empty
import queq.hospital.room.datarequest.Request_GetStationQueueTypeList
import queq.hospital.room.datarequest.Request_Login
import queq.hospital.room.dataresponse.ResponseEndRoomStatusList
import queq.hospital.room.dataresponse.ResponseLogin_V2
import queq.hospital.room.dataresponse.ResponseStatusList
import queq.hospital.room.dataresponse.ResponseStatusMasterList
import queq.hospital.room.dataresponse.Response_GetStationQueueTypeList
import queq.hospital.room.helper.AutoLogin
import queq.hospital.room.helper.MultiStation
import queq.hospital.room.helper.Parameter
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.ui.QueueActivity
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.hideKeyboard
import queq.hospital.room.utils.material

import retrofit2.Call

import service.library.app.DialogCreate
import service.library.connection.ConnectService
import service.library.connection.listener.CallBack

import timber.log.Timber

/**
 * Login screen.
 *
 * When no user token is stored, [setAutoLogin] reads the saved login from [AutoLogin.readAuthFile]
 * and logs in with it; without saved data the form is shown.
 *
 * After a successful login the following calls run in order, each storing its result in Hawk:
 * [connectApiGetStationQueueTypeList], [connectApiGetStatusList], [getStatusMasterList],
 * [connectApiGetCustomerLevelMasterList], [getPatientTypeMasterList] and [getEndRoomStatus],
 * then [QueueActivity] is opened.
 */
class LoginActivity : BaseActivity(), View.OnLongClickListener, View.OnClickListener, HeaderLayout.OnHeaderListener {
    /**
     * Holds the last connection state reported through shareHeader, and starts false. Until the
     * header reports a connection, tapping the language line shows the load-failure alert, and
     * bottomSheet passes this value on to the picker.
     */
    private var isConnect = false
    /**
     * Built on the application context and used only by setAutoLogin in onCreate. Other methods
     * create their own AutoLogin instances on the same context.
     */
    private val autoLogin by lazy { AutoLogin(this.applicationContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        requestPermission()
        appName.setOnClickListener(this)
        langLogin.text = GlobalVar.langName

        // May call intent(), which finishes the activity, or start a login request. The view setup
        // below still runs either way, because finish() does not end onCreate early.
        setAutoLogin(autoLogin)
        AutoLogin(applicationContext).createdFolder()
        layoutHeaderLogin.setHospitalData(false)
        btLogin material 50
        lineLanguage material 50
        lineLanguage material 50
        // setDefaultLanguage runs before setText, so setText reloads the language config after the
        // default is applied and fills the hints from it.
        setDefaultLanguage()
        setText()

    }

    override fun onResume() {
        super.onResume()
        // Registers this activity as the header listener on every resume, so shareHeader keeps
        // updating isConnect and the header's connection view.
        setHeaderListener(this, this)
    }

    override fun shareHeader(isConnect: Boolean?) {
        // A null report throws here, so the header must always pass a definite value.
        this.isConnect = isConnect!!
        Timber.d("shareHeader : ${this.isConnect} , $isConnect ")
        layoutHeaderLogin.checkConnection(isConnect)

    }

    private fun setAutoLogin(login: AutoLogin) {

        // A stored token means an earlier session is still active, so the queue screen opens
        // without any login request or lookup calls.
        if (pref.userToken.isEmpty()) {

            val data = login.readAuthFile()
            val readAuthLang = login.readAuthFileLang()

            // Either file being empty counts as having no saved login, because the language is
            // restored from its own file.
            if (data == "" || readAuthLang == "") {
                initialize()
                // With no saved login, the config is requested with false. The labels are re-read
                // only when the callback gets true, while the language name is refreshed in both
                // cases.
                requestConfigHospital(false) {
                    langLogin.text = GlobalVar.langName
                    if (it) setText()
                }
            } else {
                // login,password,stationCode,serverMode; a comma in a field is escaped
                val loginCache = AutoLogin.authFields(data)
                // For example, fields split to ["u","p","S1","1"] set serverMode to 1 before
                // callLogin builds its login URL. A non-numeric fourth field throws
                // NumberFormatException, and fewer than four fields throw an index error.
                pref.serverMode = loginCache[3].toInt()
                pref.language = readAuthLang
                // pref and GlobalVar take the saved language before the request, and callLogin
                // sends that same file value to the server.
                GlobalVar.langCode = readAuthLang
                // The form stays usable if this login is refused.
                initialize()
                callLogin(loginCache[0], loginCache[1], loginCache[2])
            }
        } else {

            intent()
        }
    }

    override fun initialize() {
        btLogin.setOnClickListener(this)
        ivLogoQueue.setOnLongClickListener(this)
        lineLanguage.setOnClickListener(this)


    }

    private fun requestPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, arrayOf<String>(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    100)
            ActivityCompat.requestPermissions(this, arrayOf<String>(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                    101)

        }
    }

    /**
     * Sends the station code, credentials, saved language and the versionSIT string. On a success
     * code it stores the session in pref, saves the credentials for the next start, fills
     * MultiStation, and starts the lookup chain with the first station's id.
     */
    private fun callLogin(login_name: String, password: String, station_code: String) {
        val baseUrl = RequestUrl.getBaseUrlLogin(this)
        val service = ConnectService(this, baseUrl, TellerApi::class.java)
        val versionStringName = resources.getString(R.string.versionSIT)
        val newAutoLogin = AutoLogin(this.applicationContext)
        // The language sent with the login is read from the saved file, not from
        // GlobalVar.langCode, so a language picked on the form only reaches the server once it has
        // been saved.
        val storedLang = newAutoLogin.readAuthFileLang()
        Timber.d("GlobalVar.langCode call login 1 : ${GlobalVar.langCode} , $storedLang")
        requestConfigHospital(true) {}
        service.callService(service.service().callLogin_V2(Request_Login(station_code, login_name, password, 44, storedLang, versionStringName)),
                string.main_page.txt_ok, object : CallBack<ResponseLogin_V2> {
            override fun onSuccess(call: Call<ResponseLogin_V2>, response_login: ResponseLogin_V2?) {
                // A null body shows nothing and starts no chain.
                if (response_login == null) return
                try {
                    // A failing code throws the server message into the catch below, where known
                    // codes are swapped for localized text.
                    if (!CheckResult.checkSuccess(response_login.return_code)) throw Exception(response_login.return_message) else {
                        // This reads station_list[0] before any size check. An empty list throws
                        // an index error here, and the catch below then shows the
                        // account-not-set-up alert because the size is below 1.
                        val stationId = response_login.station_list[0].station_id
                        pref.userName = response_login.user_name
                        pref.hospitalName = response_login.hospital_name
                        val language = response_login.lang
                        // Only pref keeps the old language when the server sends an empty value.
                        // GlobalVar.langCode below takes the server value as it is, and that value
                        // is what gets written to the language file.
                        if (language.isNotEmpty()) {
                            pref.language = language
                        }
                        // This token is what setAutoLogin checks on the next start, and it is sent
                        // by every call in the chain.
                        pref.userToken = response_login.user_token
                        pref.hospitalLogoUrl = response_login.hospital_logo
                        GlobalVar.langCode = language
                        pref.roomName = response_login.station_list.first().room_name
                        pref.userLogin = login_name
                        pref.parameter = response_login.parameter
                        pref.stationID = stationId
                        pref.stationName = response_login.station_list.first().station_name
                        pref.zoneLink = response_login.zone_links
                        Parameter(response_login.parameter, applicationContext)


                        // authLine builds the line that authFields parses on the next start.
                        // serverMode comes from pref, so the chosen server is remembered along
                        // with the credentials.
                        val newLogin = AutoLogin.authLine(login_name, password, station_code, pref.serverMode)

                        val saveLang = GlobalVar.langCode

                        newAutoLogin.createdFolder()
                        // The files are written only after a success code, so a refused login
                        // leaves the previously saved login in place.
                        newAutoLogin.writeAuthFile(newLogin)
                        newAutoLogin.writeAuthFileLang(saveLang)
                        Timber.d("GlobalVar.langCode call login 2 : ${GlobalVar.langCode} , $storedLang")

                        // ////////////////////////////// multi-station //////////////////////////////
                        val multiStation = MultiStation(this@LoginActivity)
                        // With exactly one station, MultiStation and pref.currentRoomID receive
                        // its ids. The station id is stored as a string in MultiStation.
                        if (response_login.station_list.size == 1) {
                            val station_id = response_login.station_list[0].station_id
                            val station_name = response_login.station_list[0].station_name
                            val room_id = response_login.station_list[0].room_id
                            val room_name = response_login.station_list[0].room_name

                            multiStation.stationID = station_id.toString()
                            multiStation.stationName = station_name
                            multiStation.roomID = room_id
                            multiStation.roomName = room_name

                            pref.currentRoomID = room_id
                            Timber.d("pref.currentRoomID login 1: ${pref.currentRoomID}")
                        } else if (response_login.station_list.size > 1) {
                            // Each pass writes the same MultiStation fields, so after the loop
                            // they hold the last station. pref.stationID, set above, still holds
                            // the first station.
                            for (i in 0 until response_login.station_list.size) {
                                val station_id = response_login.station_list[i].station_id
                                val station_name = response_login.station_list[i].station_name
                                val room_id = response_login.station_list[i].room_id
                                val room_name = response_login.station_list[i].room_name

                                multiStation.stationID = station_id.toString()
                                multiStation.stationName = station_name
                                multiStation.roomID = room_id
                                multiStation.roomName = room_name
                                Timber.d("pref.currentRoomID login 2: ${pref.currentRoomID}")
                            }
                        } else {
                            DialogCreate.Alert(this@LoginActivity, string.login_page.txt_account_not_setup, string.main_page.txt_ok)
                            Timber.d("Exception 1 : ")
                            throw Exception("Not found you station list")
                        }
                        // ////////////////////////////// multi-station //////////////////////////////

                        connectApiGetStationQueueTypeList(pref.stationID)
                    }
                } catch (e: Exception) {
                    Timber.d("Exception 2: ${e.message}")
                    // "9002" and "9003" map to the invalid-login text and "9004" to the
                    // not-allowed text. Any other code shows the exception message, which for a
                    // failing code is the server's return_message.
                    val text = when (response_login.return_code) {
                        "9002", "9003" -> string.login_page.txt_invalid_login!!
                        "9004" -> string.login_page.txt_user_not_allow!!
                        else -> e.message.toString()
                    }

                    // An empty station list takes priority over the code text, so that case always
                    // shows the account-not-set-up alert.
                    if (response_login.station_list.size < 1) {
                        DialogCreate.Alert(this@LoginActivity, string.login_page.txt_account_not_setup, string.main_page.txt_ok)
                    } else {
                        DialogCreate.Alert(this@LoginActivity, text, string.main_page.txt_ok)
                    }
                    e.printStackTrace()
                }
            }

            override fun onError(call: Call<ResponseLogin_V2>, t: Throwable) {
                // A transport failure shows the fixed not-connect resource string rather than text
                // from the language config.
                DialogCreate.Alert(this@LoginActivity, resources.getString(R.string.text_dialog_notconnect), string.main_page.txt_ok)
            }
        })
    }

    /**
     * Step one of the chain. It reads the token through a new PreferencesManager, stores type_list
     * under "getStationQueueTypeList", and then starts connectApiGetStatusList.
     */
    private fun connectApiGetStationQueueTypeList(station_id: Int) {
        val preferencesManager = PreferencesManager(this)
        val service = ConnectService(this, RequestUrl.getBaseUrl(this), TellerApi::class.java)
        service.callService(service.service().getStationQueueTypeList(preferencesManager.userToken, Request_GetStationQueueTypeList(station_id)),
                string.main_page.txt_ok,
                object : CallBack<Response_GetStationQueueTypeList> {
                    override fun onSuccess(call: Call<Response_GetStationQueueTypeList>, response_getStationQueueTypeList: Response_GetStationQueueTypeList?) {
                        if (response_getStationQueueTypeList == null) return
                        try {
                            if (!CheckResult.checkSuccess(response_getStationQueueTypeList.return_code)) throw Exception(response_getStationQueueTypeList.return_message) else {
                                Hawk.put("getStationQueueTypeList", response_getStationQueueTypeList.type_list)
                                connectApiGetStatusList()
                            }
                        } catch (e: Exception) {
                            // The number in parentheses tags which step failed. The steps use 2,
                            // 3, 4, 4 and 6, so the customer-level and status-master failures look
                            // alike.
                            DialogCreate.Alert(this@LoginActivity, "${e.message}(2)", string.main_page.txt_ok)
                            e.printStackTrace()
                        }
                    }

                    override fun onError(call: Call<Response_GetStationQueueTypeList>, t: Throwable) {}
                })
    }

    /**
     * Step four. It stores customer_level_list under "getCustomerLevelMasterList" and then starts
     * getPatientTypeMasterList.
     */
    private fun connectApiGetCustomerLevelMasterList() {

        val service = ConnectService(this, RequestUrl.getBaseUrl(this), TellerApi::class.java)
        service.callService(service.service().getCustomerLevelMasterList(pref.userToken, Request_Empty()),
                string.main_page.txt_ok, object : CallBack<GetCustomerLevelMasterList> {
            override fun onSuccess(call: Call<GetCustomerLevelMasterList>, response: GetCustomerLevelMasterList?) {
                if (response == null) return

                try {
                    if (!CheckResult.checkSuccess(response.return_code)) throw Exception(response.return_message) else {
                        Hawk.put("getCustomerLevelMasterList", response.customer_level_list)

                        getPatientTypeMasterList()
                    }
                } catch (e: java.lang.Exception) {
                    DialogCreate.Alert(this@LoginActivity, "${e.message}(4)", string.main_page.txt_ok)
                    e.printStackTrace()
                }

            }

            override fun onError(call: Call<GetCustomerLevelMasterList>, t: Throwable) {}
        })
    }

    /**
     * Step three. A non-success code neither alerts nor continues the chain. Only a TokenException
     * raised inside the block shows an alert.
     */
    private fun getStatusMasterList() {

        val service = ConnectService(this, RequestUrl.getBaseUrl(this), TellerApi::class.java)
        service.callService(service.service().getStatusMasterList(pref.userToken, Request_Empty()),
                string.main_page.txt_ok, object : CallBack<ResponseStatusMasterList> {
            override fun onSuccess(call: Call<ResponseStatusMasterList>, response: ResponseStatusMasterList) {
                try {
                    // Only a success code stores status_list and moves on to the customer-level
                    // step.
                    if (CheckResult.checkSuccess(response.return_code)) {
                        Hawk.put("getStatusMasterList", response.status_list)
                        connectApiGetCustomerLevelMasterList()
                    }

                } catch (e: TokenException) {
                    DialogCreate.Alert(this@LoginActivity, "${e.message}(4)", string.main_page.txt_ok)
                    e.printStackTrace()
                }
            }

            override fun onError(call: Call<ResponseStatusMasterList>, t: Throwable) {}
        })
    }

    /**
     * Step five. It stores the whole response object, not just a list, and then fetches end-room
     * statuses. The callback of that fetch opens the queue screen.
     */
    private fun getPatientTypeMasterList() {
        val ctx = this
        val service = ConnectService(this, RequestUrl.getBaseUrl(ctx), TellerApi::class.java)
        val preferencesManager = PreferencesManager(ctx)
        service.callService(service.service().getPatientTypeMasterList(preferencesManager.userToken, Request_Empty()),
                string.main_page.txt_ok, object : CallBack<ResponseGetPatientTypeMasterList> {
            override fun onSuccess(call: Call<ResponseGetPatientTypeMasterList>, response: ResponseGetPatientTypeMasterList) {
                try {
                    if (CheckResult.checkSuccess(response.return_code)) {
                        Hawk.put("getPatientTypeMasterList", response)
                        // The callback ignores the list, code and message it receives, so the
                        // queue screen opens whenever getEndRoomStatus reaches its callback, even
                        // if the end-room code failed.
                        getEndRoomStatus { _, _, _ ->
                            intent()
                        }
                    }
                } catch (e: TokenException) {
                    DialogCreate.Alert(this@LoginActivity, "${e.message}(6)", string.main_page.txt_ok)
                    e.printStackTrace()
                }
            }

            override fun onError(call: Call<ResponseGetPatientTypeMasterList>, t: Throwable) {
                t.printStackTrace()
            }
        })

    }

    /**
     * Opens QueueActivity through bottomActivity and finishes this activity. It is used both after
     * the lookup chain and when a token is already stored at start.
     */
    internal fun intent() {
        val intent = Intent(this@LoginActivity, QueueActivity::class.java)
        bottomActivity(intent)
        finish()

    }

    /**
     * Step two. It stores status_list under "getStatusList" and then starts getStatusMasterList.
     */
    private fun connectApiGetStatusList() {

        val service = ConnectService(this, RequestUrl.getBaseUrl(this), TellerApi::class.java)
        service.callService(service.service().callGetStatusList(pref.userToken, Request_Empty()),
                string.main_page.txt_ok, object : CallBack<ResponseStatusList> {
            override fun onSuccess(call: Call<ResponseStatusList>, response: ResponseStatusList?) {
                if (response == null) return
                try {
                    if (!CheckResult.checkSuccess(response.return_code)) throw Exception(response.return_message) else {
                        Hawk.put("getStatusList", response.status_list)
                        getStatusMasterList()
                    }
                } catch (e: java.lang.Exception) {
                    DialogCreate.Alert(this@LoginActivity, "${e.message}(3)", string.main_page.txt_ok)
                    e.printStackTrace()
                }
            }

            override fun onError(call: Call<ResponseStatusList>, t: Throwable) {}
        })
    }

    /**
     * Stores the whole response under "ResponseEndRoomStatusList" only on a success code. It
     * always hands the caller the response's list, code and message. A transport error never calls
     * back.
     */
    internal fun getEndRoomStatus(callBack: (List<ResponseEndRoomStatusList.RoomStatusList>, String, String) -> Unit) {

        val service = ConnectService(this, RequestUrl.getBaseUrl(this), TellerApi::class.java)
        service.callService(service.service().callGetEndRoomStatusList(pref.userToken, Request_Empty()),
                string.main_page.txt_ok, object : CallBack<ResponseEndRoomStatusList> {
            override fun onSuccess(call: Call<ResponseEndRoomStatusList>, response: ResponseEndRoomStatusList) {
                try {
                    if (CheckResult.checkSuccess(response.return_code)) Hawk.put("ResponseEndRoomStatusList", response)

                    callBack(response.roomStatusList, response.return_code, response.return_message)
                } catch (e: TokenException) {
                    e.printStackTrace()
                    // When checkSuccess throws a TokenException, the callback still runs, with an
                    // empty list and the same code and message.
                    callBack(mutableListOf(), response.return_code, response.return_message)
                }
            }

            override fun onError(call: Call<ResponseEndRoomStatusList>, t: Throwable) {}
        })
    }

    /**
     * A long press on the logo opens server selection. When it closes, the header data is reset,
     * the keyboard is hidden, and the config is requested again before the labels and language
     * name are refreshed.
     */
    override fun onLongClick(v: View?): Boolean {
        when (v) {
            ivLogoQueue -> {
                val fragment = DialogFragmentSelectServer {
                    layoutHeaderLogin.setHospitalData(false)
                    hideKeyboard(this)

                    PreferencesManager(this@LoginActivity).serverMode
                    requestConfigHospital(true) {
                        setText()
                        langLogin.text = GlobalVar.langName
                    }
                }
                fragment.show(supportFragmentManager, fragment.tag)
            }
        }
        // Returning true consumes the long press, so no click event follows it.
        return true
    }

    override fun onClick(v: View?) {
        when (v) {
            btLogin -> {
                // All three fields are required. length() counts characters, so a field holding
                // only spaces counts as filled.
                if (etUsername.length() == 0 || etPassword.length() == 0 || etToken.length() == 0) {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(string.login_page.txt_invalid_input)
                    builder.setPositiveButton(string.main_page.txt_ok) { _, _ -> }
                    builder.show()
                } else {
                    callLogin(etUsername.text.toString(), etPassword.text.toString(), etToken.text.toString())

                }
            }
            lineLanguage -> {
                // Opening the picker needs both a connection reported by the header and a config
                // load that returns true. Otherwise the same load-failure alert is shown.
                if (isConnect) {
                    requestConfigHospital(false) {
                        if (it) {
                            bottomSheet()
                        } else {
                            DialogCreate.Alert(this@LoginActivity, resources.getString(R.string.txt_fail_load_lang), string.main_page.txt_ok)
                        }
                    }
                } else {
                    DialogCreate.Alert(this, resources.getString(R.string.txt_fail_load_lang), string.main_page.txt_ok)
                }

            }
            appName -> {
            }
        }
    }

    private fun bottomSheet() {
        // The picker's callback refreshes the language name and applies the default language
        // before it checks whether a language was selected.
        val bottomSheet = BottomSheetView(this@LoginActivity.isConnect, emptyList<Language>(), 0) { isSelect, text ->
            langLogin.text = GlobalVar.langName
            setDefaultLanguage()
            if (isSelect) {
                setText()
            } else {
                // An empty failure text falls back to the fixed load-failure message.
                if (text.isEmpty()) {
                    DialogCreate.Alert(this@LoginActivity, resources.getString(R.string.txt_fail_load_lang), string.main_page.txt_ok)
                } else {
                    DialogCreate.Alert(this@LoginActivity, text, string.main_page.txt_ok)
                }

            }
        }
        bottomSheet.show(supportFragmentManager, bottomSheet.tag)
    }

    internal fun setText() {
        // string is reloaded from the language config before any label is set, so the hints follow
        // the current language. This runs after every language or server change.
        string = getDataConfigLanguage()
        etUsername.hint = string.login_page.txt_user_name
        etPassword.hint = string.login_page.txt_password
        etToken.hint = string.login_page.txt_station_code
        btLogin.text = string.login_page.txt_login
        txtSignIn.text = string.login_page.txt_header_login
    }
}
