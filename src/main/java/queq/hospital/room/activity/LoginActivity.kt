/*
 * Runs the sign-in screen. On start it does one of three things: it goes straight to the queue
 * screen when a user token is already stored, it replays credentials saved in the auth files, or
 * it waits for a user name, password and station code. A successful login writes user, hospital,
 * station and zone details into pref and the auth files. It then starts a strict chain of
 * requests: station queue types, status list, status master list, customer levels, patient types
 * and end-room statuses. Each request is launched only from the previous one's success callback
 * and caches its result in GlobalVar or Hawk before QueueActivity opens. The language row and a
 * long press on the logo reload the hospital configuration and relabel the form through setText,
 * which refreshes the string table every dialog here reads.
 */
package queq.hospital.room.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.orhanobut.hawk.Hawk

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.TellerApi
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.api.helper.TokenException
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.customview.BottomSheetView
import queq.hospital.room.customview.dialog.DialogFragmentSelectServer
import queq.hospital.room.datamodel.GetCustomerLevelMasterList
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
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.hideKeyboard
import queq.hospital.room.utils.material

import retrofit2.Call

import service.library.app.DialogCreate
import service.library.connection.ConnectService
import service.library.connection.listener.CallBack

import timber.log.Timber

class LoginActivity : BaseActivity(), View.OnLongClickListener, View.OnClickListener,
    HeaderLayout.OnHeaderListener {

    /**
     * Created on first use in onCreate. callLogin builds its own separate AutoLogin instance
     * instead of using this one.
     */
    private val autoLogin by lazy { AutoLogin(applicationContext) }
    /**
     * Connection flag last reported through shareHeader. It starts false, so the language row
     * refuses to open until a connection has been reported.
     */
    private var isConnect = false

    /**
     * Order matters here. setAutoLogin may call intent() and finish the activity when a token is
     * stored, yet the view setup after it still runs on the finishing activity, since finish()
     * does not stop onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login2)
        // Both storage permissions are requested before setAutoLogin reads the auth files. The
        // request is asynchronous, so reading goes ahead without waiting for the user's answer.
        requestPermission()
        val appName = findViewById<TextView>(R.id.appName)
        appName.setOnClickListener(this)
        var langLogin = findViewById<TextView>(R.id.langLogin)
        langLogin.setText(GlobalVar.langName)
        setAutoLogin(autoLogin)
        // Drops this Hawk key every time the login screen is built, so no station list cached
        // under it survives into the next login.
        Hawk.delete("getStationList_V3")
        autoLogin.createdFolder()
        val headerLayout = findViewById<HeaderLayout>(R.id.layoutHeaderLogin)
        headerLayout.setHospitalData(false)
        val btLogin = findViewById<TextView>(R.id.btLogin)
        material(btLogin, 50)
        val lineLanguage = findViewById<LinearLayout>(R.id.lineLanguage)
        material(lineLanguage, 50)
        val lineLanguage2 = findViewById<LinearLayout>(R.id.lineLanguage)
        material(lineLanguage2, 50)
        // Sets the default language and labels first, so the form shows readable hints before any
        // config request returns.
        setDefaultLanguage()
        setText()

    }

    override fun onResume() {
        super.onResume()
        // Registers this activity again on every resume. shareHeader is the callback that keeps
        // isConnect current.
        setHeaderListener(this, this)
    }

    /**
     * The !! makes a null connection state throw here. The value is stored for onClick's language
     * row and also passed on to the header view.
     */
    override fun shareHeader(isConnect: Boolean?) {
        this.isConnect = isConnect!!
        Timber.d("shareHeader : " + this.isConnect + " , " + isConnect + " ")
        val headerLayout = findViewById<HeaderLayout>(R.id.layoutHeaderLogin)
        headerLayout.checkConnection(isConnect)
    }

    /**
     * Picks one of three starts. With a stored token it jumps to QueueActivity without wiring the
     * form. With no token but both auth files non-empty, it restores the server mode and language,
     * then logs in with the saved fields. Otherwise it wires the form and loads the hospital
     * config.
     */
    private fun setAutoLogin(login: AutoLogin) {
        if (pref.userToken.isEmpty()) {
            val authText = login.readAuthFile()
            val authTextLang = login.readAuthFileLang()

            // Both files are required: a saved login without a saved language, or the reverse,
            // falls through to the manual form.
            if (!(authText.equals("") || authTextLang.equals(""))) {
                // Saved auth: loginName,password,stationCode,serverMode; a comma in a field is escaped
                val getValue: Array<String> =
                    AutoLogin.authFields(authText)
                // Field 3 must hold an integer, because toInt throws for anything else. The mode
                // is stored before callLogin runs, so every later read of pref.serverMode sees the
                // saved value.
                val getServerMode = getValue[3]
                pref.serverMode = getServerMode.toInt()
                pref.language = authTextLang
                GlobalVar.langCode = authTextLang
                // The form stays usable if this login is refused.
                initialize()
                callLogin(getValue[0], getValue[1], getValue[2])
            } else {
                initialize()
                // The language label is updated on every outcome, but the form texts are reloaded
                // only when the config request reports success.
                requestConfigHospital(false) {
                    val langLogin = findViewById<TextView>(R.id.langLogin)
                    langLogin.setText(GlobalVar.langName)
                    if (it) {
                        setText()
                    }
                }
            }
        } else {
            intent()
        }
    }


    /**
     * Attaches the three click handlers. Until this runs, the login button, logo and language row
     * do nothing, which is why both non-token branches of setAutoLogin call it.
     */
    override fun initialize() {
        val btLogin = findViewById<TextView>(R.id.btLogin)
        btLogin.setOnClickListener(this)
        val ivLogoQueue = findViewById<ImageView>(R.id.ivLogoQueue)
        ivLogoQueue.setOnLongClickListener(this)
        val lineLanguage = findViewById<LinearLayout>(R.id.lineLanguage)
        lineLanguage.setOnClickListener(this)
    }

    private fun requestPermission() {
        // Runtime permission requests exist only from API 23. On older devices the install-time
        // grant applies and nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                100
            )
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                101
            )
        }
    }

    /**
     * Login
     */
    private fun callLogin(loginName: String, password: String, stationCode: String) {
        // Login goes to the login base URL, while every follow-up request in the chain uses
        // RequestUrl.getBaseUrl.
        val connect = ConnectService(
            this@LoginActivity,
            RequestUrl.getBaseUrlLogin(this@LoginActivity),
            TellerApi::class.java
        )

        val version = this@LoginActivity.resources.getString(R.string.versionSIT)
        val autoLogin = AutoLogin(applicationContext)

        // Prefers the language written by the last successful login, and falls back to
        // GlobalVar.langCode when the language file reads as empty.
        val langCode = if (autoLogin.readAuthFileLang() == "") GlobalVar.langCode
        else autoLogin.readAuthFileLang()

        Timber.d("GlobalVar.langCode call login 1 : ${GlobalVar.langCode} , $langCode")

        // Fired without waiting. The login request below starts at the same time and does not
        // depend on this result.
        requestConfigHospital(true) { }

        // Request_Login takes the station code first, then name, password, the fixed 44, the
        // language and the version string from resources.
        connect.callService(
            connect.service().callLogin_V2(
                Request_Login(
                    stationCode, loginName, password, 44, langCode, version
                )
            ), string.main_page.txt_ok, object : CallBack<ResponseLogin_V2> {
                override fun onSuccess(
                    call: Call<ResponseLogin_V2>,
                    response_login: ResponseLogin_V2?
                ) {
                    // A null body is dropped silently: no dialog, no state change, and the chain
                    // never starts.
                    response_login?.also {
                        try {
                            // A non-success code is turned into an exception so that the catch
                            // below maps it to a user message.
                            if (!CheckResult.checkSuccess(it?.return_code!!)) {
                                throw Exception(it.return_message)
                            } else {

                                // Read before any size check. An empty station_list throws here,
                                // and the catch then shows the account-not-set-up dialog through
                                // its size test.
                                val stationID = it.station_list[0].station_id.toString()

                                pref.userName = it.user_name.trim()
                                pref.hospitalName = it.hospital_name.trim()
                                // pref.language keeps its old value when lang is empty, but
                                // GlobalVar.langCode a few lines down is overwritten even with an
                                // empty string.
                                if (it.lang.isNotEmpty()) {
                                    pref.language = it.lang.trim()
                                }
                                pref.userToken = it.user_token.trim()
                                pref.hospitalLogoUrl = it.hospital_logo.trim()
                                GlobalVar.langCode = it.lang.trim()
                                pref.roomName = it.station_list.first().room_name.trim()
                                pref.userLogin = loginName.trim()
                                pref.parameter = it.parameter.trim()
                                // The first station's id becomes pref.stationID, and that single
                                // id is what the queue-type request at the end uses, even when
                                // several stations come back.
                                pref.stationID = stationID.trim().toInt()
                                Timber.e("stationID : ${pref.stationID}")
                                pref.stationName = it.station_list.first().station_name.trim()
                                pref.zoneLink = it.zone_links.trim()
                                pref.zoneLinkApi = it.zone_links_api.trim()
                                pref.zoneLinkSocket = it.zone_links_socket.trim()

                                // Save parameter
                                Parameter(
                                    it.parameter.trim(),
                                    applicationContext
                                )

                                // Save Login Auth
                                val saveLogin =
                                    AutoLogin.authLine(loginName, password, stationCode, pref.serverMode)
                                // This language, together with the credential line, is what
                                // setAutoLogin replays on the next start without a token. If the
                                // server sent an empty lang, an empty language file is written,
                                // and the next start skips auto-login because both files must be
                                // non-empty.
                                val saveLang = GlobalVar.langCode

                                // Creates the folder again before writing, because this path can
                                // run without onCreate having reached its own createdFolder call.
                                autoLogin.createdFolder()
                                autoLogin.writeAuthFile(saveLogin)
                                autoLogin.writeAuthFileLang(saveLang)

                                Timber.d("GlobalVar.langCode call login 2 : ${GlobalVar.langCode} , $langCode")

                                val multiStation = MultiStation(this@LoginActivity)

                                // Only the single-station branch sets pref.currentRoomID. With
                                // several stations, each one is handed to MultiStation in list
                                // order (for three stations the four setters run three times), and
                                // currentRoomID keeps whatever it held before.
                                when {
                                    it.station_list.size == 1 -> {
                                        val stationID = it.station_list[0].station_id.toString()
                                        val stationName = it.station_list[0].station_name
                                        val roomID = it.station_list[0].room_id
                                        val roomName = it.station_list[0].room_name

                                        multiStation.setStationID(stationID)
                                        multiStation.setStationName(stationName)
                                        multiStation.setRoomID(roomID)
                                        multiStation.setRoomName(roomName)
                                        pref.currentRoomID = roomID

                                        Timber.d("pref.currentRoomID login 1: ${pref.currentRoomID}")

                                    }
                                    it.station_list.size > 1 -> {
                                        val station_list_size = it.station_list.size

                                        for (i in 0 until station_list_size) {
                                            val stationID =
                                                it.station_list[i].station_id.toString()
                                            val stationName = it.station_list[i].station_name
                                            val roomID = it.station_list[i].room_id
                                            val roomName = it.station_list[i].room_name

                                            multiStation.setStationID(stationID)
                                            multiStation.setStationName(stationName)
                                            multiStation.setRoomID(roomID)
                                            multiStation.setRoomName(roomName)

                                            Timber.d("pref.currentRoomID login 2: ${pref.currentRoomID}")
                                        }
                                    }
                                    else -> {
                                        // Throwing after the dialog skips the queue-type request
                                        // below, so no further data is fetched for an account
                                        // without stations.
                                        DialogCreate.Alert(
                                            this@LoginActivity,
                                            string.login_page.txt_account_not_setup,
                                            string.main_page.txt_ok
                                        )
                                        Timber.d("Exception 1 : ")
                                        throw Exception("Not found you station list")
                                    }
                                }

                                // Starts the chain. Each later request is made only from the
                                // previous one's success callback, ending in intent().
                                connectApiGetStationQueueTypeList(pref.stationID)
                            }
                        } catch (e: Exception) {

                            Timber.d("Exception 2: ${e.message}")

                            // Maps the return code to a message. "9002" or "9003" give the
                            // invalid-login text and "9004" gives the not-allowed text. Any other
                            // code, including a success code whose handling threw, falls back to
                            // the exception's own message.
                            val txtError = when (it.return_code) {
                                "9002" -> {
                                    string.login_page.txt_invalid_login
                                }
                                "9003" -> {
                                    string.login_page.txt_invalid_login
                                }
                                "9004" -> {
                                    string.login_page.txt_user_not_allow
                                }
                                else -> {
                                    e.message
                                }
                            }
                            // An empty station list overrides the mapped text with the
                            // account-not-set-up message, whatever the return code was.
                            if (it.station_list.size < 1) {
                                DialogCreate.Alert(
                                    this@LoginActivity,
                                    string.login_page.txt_account_not_setup,
                                    string.main_page.txt_ok,

                                )
                            } else {
                                DialogCreate.Alert(
                                    this@LoginActivity,
                                    txtError,
                                    string.main_page.txt_ok,

                                )
                            }

                            e.printStackTrace()
                        }
                    }
                }

                // A transport failure only shows the not-connected text. Nothing has been saved at
                // this point, so the user can simply retry.
                override fun onError(call: Call<ResponseLogin_V2>, t: Throwable) {
                    DialogCreate.Alert(
                        this@LoginActivity,
                        resources.getString(R.string.text_dialog_notconnect),
                        string.main_page.txt_ok
                    )
                }
            })
    }

    /**
     * First step of the chain. The token is read through a fresh PreferencesManager, which means
     * the value saved by callLogin must already be in preferences.
     */
    private fun connectApiGetStationQueueTypeList(station_id: Int) {
        val prefManager = PreferencesManager(this@LoginActivity)
        val connect = ConnectService(
            this@LoginActivity,
            RequestUrl.getBaseUrl(this@LoginActivity),
            TellerApi::class.java
        )
        // Called before the request is sent, so whatever it removes is gone even if this request
        // then fails.
        GlobalVar.deleteDataStationQueueTypeList()
        connect.callService(
            connect.service().getStationQueueTypeList(
                prefManager.userToken, Request_GetStationQueueTypeList(
                    station_id
                )
            ),
            string.main_page.txt_ok,
            object : CallBack<Response_GetStationQueueTypeList> {
                override fun onSuccess(
                    call: Call<Response_GetStationQueueTypeList>,
                    response_getStationQueueTypeList: Response_GetStationQueueTypeList?
                ) {
                    response_getStationQueueTypeList?.let {
                        try {
                            // A failed code shows its message with the suffix "(2)", which tells
                            // this step apart from the later ones in the same dialog format.
                            if (!CheckResult.checkSuccess(it?.return_code!!)) {
                                throw Exception(it.return_message)
                            } else {
                                // Kept only in GlobalVar, not Hawk, so it lasts as long as the
                                // process does.
                                GlobalVar.dataStationQueueTypeList = it
                                connectApiGetStatusList()
                            }
                        } catch (e: Exception) {
                            DialogCreate.Alert(
                                this@LoginActivity,
                                e.message + "(2)",
                                string.main_page.txt_ok
                            )
                            e.printStackTrace()
                        }
                    }
                }

                // A network failure ends the chain here with no dialog, leaving the user on the
                // login form with the login data already saved.
                override fun onError(call: Call<Response_GetStationQueueTypeList>, t: Throwable) {
                }
            })

    }

    /**
     * Fifth step, run after the status master list. It caches customer_level_list in Hawk and then
     * requests patient types. A failed code shows its message with "(4)".
     */
    private fun connectApiGetCustomerLevelMasterList() {
        val connect = ConnectService(
            this,
            RequestUrl.getBaseUrl(this),
            TellerApi::class.java
        )

        connect.callService(
            connect.service().getCustomerLevelMasterList(
                pref.userToken, Request_Empty()
            ),
            string.main_page.txt_ok,
            object : CallBack<GetCustomerLevelMasterList> {
                override fun onSuccess(
                    call: Call<GetCustomerLevelMasterList>,
                    response: GetCustomerLevelMasterList?
                ) {
                    response?.also {
                        try {
                            if (!CheckResult.checkSuccess(it?.return_code!!)) {
                                throw Exception(it.return_message)
                            } else {
                                Hawk.put("getCustomerLevelMasterList", it.customer_level_list)
                                getPatientTypeMasterList()
                            }
                        } catch (e: Exception) {
                            DialogCreate.Alert(
                                this@LoginActivity,
                                e.message + "(4)",
                                string.main_page.txt_ok
                            )
                            e.printStackTrace()
                        }
                    }
                }

                override fun onError(call: Call<GetCustomerLevelMasterList>, t: Throwable) {
                }
            })
    }

    /**
     * Fourth step. Its response is non-null, and a non-success code just stops the chain with no
     * dialog, because only a TokenException reaches the catch.
     */
    private fun getStatusMasterList() {
        val connect = ConnectService(
            this,
            RequestUrl.getBaseUrl(this),
            TellerApi::class.java
        )
        connect.callService(
            connect.service().getStatusMasterList(pref.userToken, Request_Empty()),
            string.main_page.txt_ok,
            object : CallBack<ResponseStatusMasterList> {
                override fun onSuccess(
                    call: Call<ResponseStatusMasterList>, response: ResponseStatusMasterList
                ) {
                    try {
                        if (CheckResult.checkSuccess(response.return_code)) {
                            // Only the status_list field is cached here, under its own key, before
                            // the customer-level step is started.
                            Hawk.put("getStatusMasterList", response.status_list)
                            connectApiGetCustomerLevelMasterList()
                        }
                    } catch (e: TokenException) {
                        DialogCreate.Alert(
                            this@LoginActivity,
                            e.message + "(4)",
                            string.main_page.txt_ok
                        )
                        e.printStackTrace()
                    }
                }

                override fun onError(call: Call<ResponseStatusMasterList>, t: Throwable) {

                }
            })
    }

    /**
     * Sixth step. The whole response object, not just a list, is cached in Hawk, then end-room
     * statuses are fetched. Only a TokenException produces the "(6)" dialog.
     */
    private fun getPatientTypeMasterList() {
        val pref = PreferencesManager(this@LoginActivity)
        val connect = ConnectService(
            this@LoginActivity,
            RequestUrl.getBaseUrl(this@LoginActivity),
            TellerApi::class.java
        )

        connect.callService(
            connect.service().getPatientTypeMasterList(
                pref.userToken,
                Request_Empty()
            ),
            string.main_page.txt_ok,
            object : CallBack<ResponseGetPatientTypeMasterList> {
                override fun onSuccess(
                    call: Call<ResponseGetPatientTypeMasterList>,
                    response: ResponseGetPatientTypeMasterList
                ) {
                    try {
                        if (CheckResult.checkSuccess(response.return_code)) {
                            Hawk.put("getPatientTypeMasterList", response)
                            // The callback ignores all three arguments, so intent() runs even when
                            // the end-room status code reports failure, as long as a response
                            // arrived.
                            getEndRoomStatus { _, _, _ ->
                                intent()
                            }
                        }
                    } catch (e: TokenException) {
                        DialogCreate.Alert(
                            this@LoginActivity,
                            e.message + "(6)",
                            string.main_page.txt_ok
                        )
                        e.printStackTrace()
                    }
                }

                override fun onError(call: Call<ResponseGetPatientTypeMasterList>, t: Throwable) {
                    // A network failure only prints the stack trace. The chain ends here and
                    // QueueActivity is never opened.
                    t.printStackTrace()
                }
            })
    }

    /**
     * Opens QueueActivity through bottomActivity and finishes this activity, so going back from
     * the queue screen does not return to this login screen.
     */
    fun intent() {
        val intent = Intent(this@LoginActivity, QueueActivity::class.java)
        bottomActivity(intent)
        finish()
    }

    /**
     * Third step. The status list is kept both in GlobalVar for the running process and in Hawk
     * under getStatusListCache, then the status master list is requested.
     */
    private fun connectApiGetStatusList() {

        val connect = ConnectService(
            this,
            RequestUrl.getBaseUrl(this),
            TellerApi::class.java
        )
        connect.callService(
            connect.service().callGetStatusList(
                pref.userToken,
                Request_Empty()
            ),
            string.main_page.txt_ok,
            object : CallBack<ResponseStatusList> {
                override fun onSuccess(
                    call: Call<ResponseStatusList>,
                    response: ResponseStatusList?
                ) {
                    response?.also {
                        try {
                            if (!CheckResult.checkSuccess(it.return_code!!)) {
                                throw Exception(it.return_message)
                            } else {
                                GlobalVar.responseStatusList = it.status_list
                                Hawk.put("getStatusListCache", it.status_list)
                                getStatusMasterList()
                            }

                        } catch (e: Exception) {
                            DialogCreate.Alert(
                                this@LoginActivity,
                                e.message + "(3)",
                                string.main_page.txt_ok
                            )
                            e.printStackTrace()
                        }
                    }
                }

                override fun onError(call: Call<ResponseStatusList>, t: Throwable) {

                }
            })

    }

    /**
     * Caches the response in Hawk only on success, but always hands the list, code and message to
     * callBack, so the caller decides what failure means. On a TokenException it passes an empty
     * list. When onError fires, callBack is never called at all.
     */
    fun getEndRoomStatus(callBack: (List<ResponseEndRoomStatusList.RoomStatusList>, String, String) -> Unit) {

        val connect = ConnectService(
            this,
            RequestUrl.getBaseUrl(this),
            TellerApi::class.java
        )
        connect.callService(
            connect.service().callGetEndRoomStatusList(pref.userToken,Request_Empty()),
            string.main_page.txt_ok, object : CallBack<ResponseEndRoomStatusList> {
                override fun onSuccess(
                    call: Call<ResponseEndRoomStatusList>,
                    response: ResponseEndRoomStatusList
                ) {
                    try {
                        if (CheckResult.checkSuccess(response.return_code)) {
                            Hawk.put("ResponseEndRoomStatusList", response)
                        }

                        callBack(response.roomStatusList, response.return_code, response.return_message)

                    } catch (e: TokenException) {
                        e.printStackTrace()
                        callBack(
                            arrayListOf(),
                            response.return_code,
                            response.return_message
                        )
                    }
                }

                override fun onError(call: Call<ResponseEndRoomStatusList>, t: Throwable) {

                }
            }
        )
    }

    /**
     * A long press on the logo opens the server picker. After a server is chosen, the header is
     * reset, the keyboard hidden, the config reloaded with true, and the form relabelled.
     * Returning true consumes the press, so no click follows.
     */
    override fun onLongClick(v: View?): Boolean {
        when (v) {
            findViewById<ImageView>(R.id.ivLogoQueue) -> {
                val select =
                    DialogFragmentSelectServer {
                        val headerLayout = findViewById<HeaderLayout>(R.id.layoutHeaderLogin)
                        headerLayout.setHospitalData(false)
                        hideKeyboard()
                        PreferencesManager(this@LoginActivity).serverMode
                        requestConfigHospital(true) {
                            setText()
                            val langLogin = findViewById<TextView>(R.id.langLogin)
                            langLogin.setText(GlobalVar.langName)
                        }
                    }
                select.show(supportFragmentManager, select.tag)
            }
        }
        return true
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.btLogin) -> {
                // Each of the three fields needs at least one character. Spaces count, and the
                // values are sent untrimmed, although callLogin trims the name it stores.
                if (findViewById<EditText>(R.id.etUsername).length() == 0 || findViewById<EditText>(R.id.etPassword).length() == 0 || findViewById<EditText>(
                        R.id.etToken
                    ).length() == 0
                ) {
                    val dialog = AlertDialog.Builder(this)
                    // The message and button text come from the current string table, so they
                    // follow whatever language setText last loaded.
                    dialog.setMessage(string.login_page.txt_invalid_input)
                    dialog.setPositiveButton(string.main_page.txt_ok) { _: DialogInterface, _: Int ->

                    }
                    dialog.show()
                } else {
                    val username = findViewById<EditText>(R.id.etUsername).text.toString()
                    val password = findViewById<EditText>(R.id.etPassword).text.toString()
                    val code = findViewById<EditText>(R.id.etToken).text.toString()
                    callLogin(username, password, code)
                }
            }
            findViewById<LinearLayout>(R.id.lineLanguage) -> {
                // The config reload is tried only when the header has reported a connection. Both
                // the offline case and a failed reload show the same load-failure text.
                if (isConnect) {
                    requestConfigHospital(false) { success ->
                        if (success) {
                            bottomSheet()
                        } else {
                            DialogCreate.Alert(
                                this,
                                resources.getString(R.string.txt_fail_load_lang),
                                string.main_page.txt_ok
                            )
                        }
                    }
                } else {
                    DialogCreate.Alert(
                        this,
                        resources.getString(R.string.txt_fail_load_lang),
                        string.main_page.txt_ok
                    )
                }


            }
        }
    }

    /**
     * The sheet gets the connection flag, an empty list and 0. Its callback always refreshes the
     * language label and the default language, then relabels on success. On failure it shows
     * textError, or the generic load-failure text when textError is empty.
     */
    private fun bottomSheet() {
        val select = BottomSheetView(isConnect, emptyList(), 0) { success, textError
            ->
            val langLogin = findViewById<TextView>(R.id.langLogin)
            langLogin.setText(GlobalVar.langName)
            setDefaultLanguage()
            if (success) {
                setText()
            } else {
                if (textError.isEmpty()) {
                    DialogCreate.Alert(
                        this,
                        resources.getString(R.string.txt_fail_load_lang),
                        string.main_page.txt_ok
                    )
                } else {
                    DialogCreate.Alert(this, textError, string.main_page.txt_ok)
                }
            }
        }
        select.show(supportFragmentManager, select.tag)
    }

    /**
     * Reloads the shared string table first. Every dialog text and button label in this activity
     * reads from it, so until this runs they use the previously loaded language.
     */
    fun setText() {
        string = getDataConfigLanguage(this)
        findViewById<EditText>(R.id.etUsername).hint = string.login_page.txt_user_name
        findViewById<EditText>(R.id.etPassword).hint = string.login_page.txt_password
        findViewById<EditText>(R.id.etToken).hint = string.login_page.txt_station_code
        findViewById<TextView>(R.id.btLogin).text = string.login_page.txt_login
        findViewById<TextView>(R.id.txtSignIn).text = string.login_page.txt_header_login
    }
}
