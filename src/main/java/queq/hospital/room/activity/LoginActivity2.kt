/*
 * Runs the login screen and the chain of requests that ends in QueueActivity. On creation it
 * either jumps straight to QueueActivity when a user token is already stored, or replays a saved
 * auto-login line, or waits for the login button. A successful login stores session fields in
 * preferences and rewrites the auto-login file. It then calls getStationQueueTypeList and
 * callGetStatusList in sequence, caching each result in Hawk, and opens QueueActivity only after
 * the last call succeeds. A long press on the logo opens the server picker and refreshes the
 * version label for the chosen server.
 */
package queq.hospital.room.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.balysv.materialripple.MaterialRippleLayout
import com.orhanobut.hawk.Hawk

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.TellerApi
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.customview.dialog.DialogSelectServer
import queq.hospital.room.customview.widget.ButtonCustomRSU
import queq.hospital.room.customview.widget.EditTextCustomRSU
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.datarequest.Request_Empty
import queq.hospital.room.datarequest.Request_GetStationQueueTypeList
import queq.hospital.room.datarequest.Request_Login
import queq.hospital.room.dataresponse.ResponseLogin_V2
import queq.hospital.room.dataresponse.ResponseStatusList
import queq.hospital.room.dataresponse.Response_GetStationQueueTypeList
import queq.hospital.room.helper.AutoLogin
import queq.hospital.room.helper.MultiStation
import queq.hospital.room.helper.Parameter
import queq.hospital.room.helper.PreferencesManager

import retrofit2.Call

import service.library.app.DialogCreate
import service.library.connection.ConnectService
import service.library.connection.listener.CallBack

import timber.log.Timber

/**
 * Handles the login button click and the logo long press for this screen; dialogSelectServer holds
 * the server picker only while it is showing.
 */
class LoginActivity2 : BaseActivity(), View.OnLongClickListener, View.OnClickListener {
    private var dialogSelectServer: DialogSelectServer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        MaterialRippleLayout.on(findViewById(R.id.btLogin))
                .rippleOverlay(true)
                .rippleColor(Color.BLACK)
                .rippleAlpha(0.2f)
                .rippleRoundedCorners(10)
                .create()
        // The order matters: langCode is first forced to "th" and applied, then setLanguage
        // replaces it with the stored preference, and initialize binds the views before
        // setAutoLogin may start a network call or leave the screen.
        val autoLogin = AutoLogin(applicationContext)
        GlobalVar.langCode = "th"
        setDefaultLanguage()
        setLanguage()
        initialize()
        setAutoLogin(autoLogin)

    }

    private fun setLanguage() {
        // Any stored value other than "th", including an empty string, selects "en".
        GlobalVar.langCode = if (pref.language == "th") "th" else "en"
        setDefaultLanguage()
    }

    /**
     * Chooses one of three paths. A stored token goes straight to QueueActivity. A complete
     * auto-login file, meaning both the credentials and the language are non-empty, replays the
     * login. Otherwise the form stays up for manual entry.
     */
    private fun setAutoLogin(autoLogin: AutoLogin) {
        if (pref.userToken == "") {
            val autoTxt = autoLogin.readAuthFile()
            val autoLang = autoLogin.readAuthFileLang()
            if (autoTxt != "" && autoLang != "") {
                // Stored as "login,password,station,serverMode"; a comma in a field is escaped
                val autoVal = AutoLogin.authFields(autoTxt)

                // The fourth field is parsed as the server mode before the login call, so the
                // request goes to the same server mode that was saved with these credentials.
                pref.serverMode = autoVal[3].toInt()
                pref.language = autoLang

                callLogin(autoVal[0], autoVal[1], autoVal[2])
            } else {
                // Calls initialize again; because it only re-sets the same listeners and version
                // label, the screen ends up unchanged.
                this.initialize()
            }
        } else {
            val intent = Intent(this, QueueActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    public override fun initialize() {
        findViewById<ButtonCustomRSU>(R.id.btLogin).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivLogoQueue).setOnLongClickListener(this)
        val tvVersion = findViewById<TextViewCustomRSU>(R.id.tvVersion)
        tvVersion.text = getServerAndVersion(pref.serverMode)
    }

    /**
     * The first step of the login chain. On success it persists the session and continues with
     * connectApiGetStationQueueTypeList. On any failure inside the try block it shows a dialog and
     * goes no further.
     */
    private fun callLogin(login_name: String, password: String, station_code: String) {

        val networkConnect = ConnectService(this, RequestUrl.getBaseUrl(this), TellerApi::class.java)

        networkConnect.callService(networkConnect.service().callLogin_V2(Request_Login(station_code, login_name, password, 44)), getString(R.string.text_dialog_ok),
                object : CallBack<ResponseLogin_V2?> {
                    override fun onSuccess(call: Call<ResponseLogin_V2?>, response_login: ResponseLogin_V2?) {
                        if (response_login != null) {
                            try {
                                // A non-success return code is turned into an exception carrying
                                // the server's message, so every failure reaches the single catch
                                // block below.
                                if (!CheckResult.checkSuccess(response_login.return_code)) throw Exception(response_login.return_message)

                                val station_list = response_login.station_list
                                // This reads the first station before the list size is checked.
                                // With an empty list the access throws, and the catch block
                                // matches that exception's message to show the
                                // department-not-set-up alert.
                                var stationId = station_list[0].station_id

                                pref.userName = response_login.user_name
                                pref.hospitalName = response_login.hospital_name

                                val lang = response_login.lang
                                // The language preference is only overwritten by a non-empty
                                // value, but GlobalVar.langCode below takes the response value
                                // even when it is empty.
                                if (lang != "") pref.language = lang
                                pref.userToken = response_login.user_token
                                pref.hospitalLogoUrl = response_login.hospital_logo
                                GlobalVar.langCode = lang
                                pref.userLogin = login_name
                                pref.parameter = response_login.parameter
                                // The station ID is round-tripped through its string form to be
                                // stored as an Int; it is always the first station's ID, whatever
                                // the list size.
                                pref.stationID = stationId.toString().toInt()
                                val parameter = response_login.parameter
                                Parameter(parameter, applicationContext)

                                val autoLogin = AutoLogin(applicationContext)
                                // Writes the same login, password and station code that the user
                                // typed, plus the current server mode. setAutoLogin later splits
                                // this line with authFields, so the two must stay in the same
                                // field order.
                                val authInfo = AutoLogin.authLine(login_name, password, station_code, pref.serverMode)
                                val authLang = GlobalVar.langCode
                                autoLogin.writeAuthFile(authInfo)
                                autoLogin.writeAuthFileLang(authLang)

                                val multiStation = MultiStation(applicationContext)

                                // With exactly one station, its station and room fields go to
                                // MultiStation, and its room becomes the current room in
                                // preferences.
                                if (response_login.station_list.size == 1) {
                                    stationId = station_list[0].station_id
                                    val stationName = response_login.station_list[0].station_name
                                    val roomId = response_login.station_list[0].room_id
                                    val roomName = response_login.station_list[0].room_name
                                    multiStation.stationID = stationId.toString()
                                    multiStation.stationName = stationName
                                    multiStation.roomID = roomId
                                    multiStation.roomName = roomName
                                    pref.setCurrentRoomID(roomId)
                                    Timber.d("setCurrentRoomID : " + pref.currentRoomID)
                                } else if (response_login.station_list.size > 1) {
                                    // Each pass overwrites the same MultiStation properties, so
                                    // after the loop they hold the last station's values. This
                                    // branch does not set the current room ID.
                                    for (i in response_login.station_list.indices) {
                                        val id = response_login.station_list[i].station_id
                                        val name = response_login.station_list[i].station_name
                                        val room_id = response_login.station_list[i].room_id
                                        val room_name = response_login.station_list[i].room_name
                                        multiStation.stationID = id.toString()
                                        multiStation.stationName = name
                                        multiStation.roomID = room_id
                                        multiStation.roomName = room_name
                                    }
                                } else DialogCreate.Alert(this@LoginActivity2, getString(R.string.text_not_setup_department), getString(R.string.text_dialog_ok))

                                // The station ID passed here is the first station's, read back
                                // from preferences.
                                connectApiGetStationQueueTypeList(pref.stationID)

                            } catch (e: Exception) {

                                // Maps known return codes to local messages. For example, "9002"
                                // and "9003" both show the password-incorrect text, "9004" shows
                                // the not-allowed text, and any other code shows the exception
                                // message.
                                val return_code = response_login.return_code

                                val message: String
                                message = when (return_code) {
                                    "9002" -> getString(R.string.text_password_incorrect)
                                    "9003" -> getString(R.string.text_password_incorrect)
                                    "9004" -> getString(R.string.text_not_allowed_to_use)
                                    else -> e.message.toString()
                                }

                                // The exception message is compared with an exact string, so only
                                // an empty station list produces the department alert here.
                                if (e.message == "Invalid index 0, size is 0") DialogCreate.Alert(this@LoginActivity2, getString(R.string.text_not_setup_department), getString(R.string.text_dialog_ok))
                                else DialogCreate.Alert(this@LoginActivity2, message, getString(R.string.text_dialog_ok))

                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onError(call: Call<ResponseLogin_V2?>, t: Throwable) {
                        Toast.makeText(this@LoginActivity2, "Error: ", Toast.LENGTH_LONG).show()
                    }
                })
    }

    /**
     * The second step of the chain. A fresh PreferencesManager supplies the token that the login
     * step just stored.
     */
    private fun connectApiGetStationQueueTypeList(station_id: Int) {
        val pref = PreferencesManager(this)
        val networkConnect = ConnectService(this, RequestUrl.getBaseUrl(this), TellerApi::class.java)
        networkConnect.callService(networkConnect.service().getStationQueueTypeList(pref.userToken, Request_GetStationQueueTypeList(station_id)), getString(R.string.text_dialog_ok),
                object : CallBack<Response_GetStationQueueTypeList?> {
                    override fun onSuccess(call: Call<Response_GetStationQueueTypeList?>, response_getStationQueueTypeList: Response_GetStationQueueTypeList?) {
                        if (response_getStationQueueTypeList != null) {
                            try {
                                if (!CheckResult.checkSuccess(response_getStationQueueTypeList.return_code))
                                    throw Exception(response_getStationQueueTypeList.return_message)

                                // The type list is cached in Hawk under this key only when the
                                // return code signals success.
                                Hawk.put("getStationQueueTypeList", response_getStationQueueTypeList.type_list)

                                // The status-list request starts only after the type list has been
                                // cached. As a result, QueueActivity is reached only when all
                                // three requests succeed.
                                connectApiGetStatusList()

                                Timber.d("sortGroupQueue login :" + response_getStationQueueTypeList)

                            } catch (e: Exception) {
                                // The "(2)" suffix marks the type-list step in the dialog, just as
                                // "(3)" marks the status-list step, so the failing step can be
                                // told apart.
                                DialogCreate.Alert(this@LoginActivity2, e.message + "(2)", getString(R.string.text_dialog_ok))
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onError(call: Call<Response_GetStationQueueTypeList?>, t: Throwable) {}
                })
    }

    /**
     * The final step of the chain. It sends an empty request body with the stored token and, on
     * success, caches the status list and leaves the login screen.
     */
    private fun connectApiGetStatusList() {
        val pref = PreferencesManager(this)
        val networkConnect = ConnectService(this, RequestUrl.getBaseUrl(this), TellerApi::class.java)
        networkConnect.callService(networkConnect.service().callGetStatusList(pref.userToken, Request_Empty()), getString(R.string.text_dialog_ok),
                object : CallBack<ResponseStatusList?> {
                    override fun onSuccess(call: Call<ResponseStatusList?>, response: ResponseStatusList?) {
                        if (response != null) {
                            try {
                                if (!CheckResult.checkSuccess(response.return_code)) throw Exception(response.return_message)

                                Hawk.put("getStatusList", response.status_list)
                                val intent = Intent(this@LoginActivity2, QueueActivity::class.java)
                                // finish removes the login screen, so pressing back from
                                // QueueActivity does not return to it.
                                bottomActivity(intent)
                                finish()
                            } catch (e: Exception) {
                                DialogCreate.Alert(this@LoginActivity2, e.message + "(3)", getString(R.string.text_dialog_ok))
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onError(call: Call<ResponseStatusList?>, t: Throwable) {}
                })
    }

    /**
     * Only the logo opens the server picker. On dismiss the version label shows the chosen server
     * and the dialog reference is cleared.
     */
    override fun onLongClick(view: View): Boolean {
        if (view === findViewById<View>(R.id.ivLogoQueue)) {
            dialogSelectServer = DialogSelectServer(this)
            dialogSelectServer?.show()
            dialogSelectServer?.setDialogDismissListener(object : DialogSelectServer.OnDialogDismissListener {
                override fun onDismiss(server: Int) {
                    val tvVersion: TextViewCustomRSU = findViewById(R.id.tvVersion)
                    tvVersion.text = getServerAndVersion(server)
                    dialogSelectServer = null
                }
            })
        }
        // Returning true marks the long press as consumed, so Android does not deliver a click for
        // the same touch.
        return true
    }

    /**
     * All three fields must be non-empty before login is attempted. The etToken text is passed as
     * the station code argument.
     */
    override fun onClick(view: View) {
        if (view === findViewById<View>(R.id.btLogin)) {
            if (findViewById<EditTextCustomRSU>(R.id.etUsername).length() == 0
                    || findViewById<EditTextCustomRSU>(R.id.etPassword).length() == 0
                    || findViewById<EditTextCustomRSU>(R.id.etToken).length() == 0)
                DialogCreate.Alert(this@LoginActivity2, getString(R.string.text_please_enter_fields), getString(R.string.text_dialog_ok))
            else callLogin(findViewById<EditTextCustomRSU>(R.id.etUsername).text.toString(), findViewById<EditTextCustomRSU>(R.id.etPassword).text.toString(), findViewById<EditTextCustomRSU>(R.id.etToken).text.toString())
        }
    }

    /**
     * Builds the version label from the server mode. For example, 0 gives "SIT " plus the
     * versionSIT string, 1 gives "UAT " plus the versionUAT string, and any other value gives
     * "Version " plus the installed versionName.
     */
    private fun getServerAndVersion(server: Int): String {
        val version: String
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            version = pInfo.versionName
            val versionSIT = resources.getString(R.string.versionSIT)
            val versionUAT = resources.getString(R.string.versionUAT)

            return when (server) {
                0 -> "SIT $versionSIT"
                1 -> "UAT $versionUAT"
                else -> "Version $version"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // This line is reached only when the package lookup throws, leaving the label empty.
        return ""
    }
}
