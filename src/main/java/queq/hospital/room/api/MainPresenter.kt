/*
 * Logs in from a locally stored auth file and saves the resulting session. callLogin reads and
 * splits the file, sets the server mode, and sends a Request_Login through QueueStatusService. On
 * a successful return code it stores user, hospital, station and zone-link data in
 * PreferencesManager and GlobalVar, then rewrites the auth and language files. Each handled
 * response or error goes to mCallback, and the caller's callBack runs after a response has been
 * handled.
 */
package queq.hospital.room.api

import android.content.Context
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlin.properties.Delegates
import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.status.update.QueueStatusService
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.datarequest.Request_Login
import queq.hospital.room.dataresponse.ResponseLogin_V2
import queq.hospital.room.helper.AutoLogin
import queq.hospital.room.helper.PreferencesManager

class MainPresenter(val context: Context,
                    private var dataSource: QueueStatusService) {

    /**
     * Every outcome of callLogin is passed to this listener; with none set, the outcome is not
     * passed on.
     */
    var mCallback: OnShareReturnDataApi? = null
    /**
     * Delegates.notNull throws if this is read before it is assigned; the init block assigns it
     * during construction, so it is set before any method can run.
     */
    private var pref: PreferencesManager by Delegates.notNull()
    init {
        pref = PreferencesManager(context)
    }

    interface OnShareReturnDataApi {
        fun returnDataApi(returnCode: String, returnMessage: String, exception: String)
    }

    /**
     * Index access below needs at least four auth fields, and parseInt throws
     * NumberFormatException before any request is sent if the fourth field is not an integer.
     */
    fun callLogin(callBack: () -> Unit) {
        // The lazy delegate builds AutoLogin on first access, which is the very next line, and the
        // same instance is reused inside the response consumer.
        val autoLogin by lazy { AutoLogin(context) }
        val authText: String  = autoLogin.readAuthFile()
        // auth file layout: user login, second field, third field, server mode; a comma in a field is escaped
        val authFields        = AutoLogin.authFields(authText)

        var versionSit: String = context.resources.getString(R.string.versionSIT)

        // serverMode is stored before the request is sent, so the URL helpers in RequestUrl pick
        // the matching environment for this login.
        pref.serverMode = Integer.parseInt(authFields[3])
        // The fields are passed in the order third, first, second, which differs from their order
        // in the file.
        var login        = Request_Login(authFields[2], authFields[0], authFields[1], 44, GlobalVar.langCode, versionSit)

        compositeDisposable.add(dataSource.login(login)
                .subscribe(Consumer<ResponseLogin_V2> { result ->

                    if (CheckResult.checkSuccess(result.return_code)) {
                        // Indexing the first station throws on an empty station_list; RxJava sends
                        // that exception to handleError, and callBack is then not run.
                        val stationId = result.station_list[0].station_id
                        pref.setUserName(result.user_name)
                        pref.setHospitalName(result.hospital_name)

                        // An empty lang leaves the stored language as it was, yet
                        // GlobalVar.langCode below is still overwritten with the empty value, and
                        // that empty value is what writeAuthFileLang saves.
                        if (result.lang.length > 0) {
                            pref.setLanguage(result.lang)
                        }

                        pref.setUserToken(result.user_token)
                        pref.setHospitalLogoUrl(result.hospital_logo)
                        GlobalVar.langCode = result.lang
                        pref.setRoomName(result.station_list.first().room_name)

                        // for autologin
                        pref.setUserLogin(authFields[0])
                        pref.setParameter(result.parameter)
                        // The station id is converted through its text form, so any value whose
                        // text is not an integer throws NumberFormatException here.
                        pref.setStationID(stationId.toString().toInt())
                        pref.setStationName(result.station_list.first().station_name)

                        pref.setZoneLink(result.zone_links)
                        pref.setZoneLinkApi(result.zone_links_api)
                        pref.setZoneLinkSocket(result.zone_links_socket)

                        // Rewrites the same four-field layout that authFields parses, so the next
                        // readAuthFile splits it the same way.
                        var user = AutoLogin.authLine(authFields[0], authFields[1], authFields[2], pref.serverMode)
                        val lang = GlobalVar.langCode

                        // The folder is created first so that both file writes have a directory to
                        // write into.
                        autoLogin.createdFolder()
                        autoLogin.writeAuthFile(user)
                        autoLogin.writeAuthFileLang(lang)
                        // Server results always pass an empty exception string, which is how a
                        // listener tells them apart from handleError calls.
                        mCallback?.returnDataApi(result.return_code, result.return_message, "")
                    } else {
                        mCallback?.returnDataApi(result.return_code, result.return_message, "")
                    }
                    callBack()
                }, { e -> handleError(e) }))
    }
    /**
     * Each login subscription is added here, so the subscriptions can be disposed together.
     */
    private val compositeDisposable = CompositeDisposable()
    private fun handleError(err: Throwable?) {
        // A Throwable with no message gives the text "null", because toString on a null String?
        // returns that word; return code and message are empty.
        mCallback?.returnDataApi("", "", err?.message.toString())
    }
}
