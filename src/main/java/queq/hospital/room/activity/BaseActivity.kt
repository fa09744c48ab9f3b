/*
 * Base activity for the room screens. On creation it loads the language config into `string`,
 * builds `multiStation`, applies the locale chosen by `GlobalVar.langCode` and tags Crashlytics
 * reports with the stored login and station data. A connectivity receiver is live only between
 * onStart and onStop. `requestConfigHospital` fetches the hospital config, stores it in Hawk and,
 * for the entry matching the current language, may hand its link to `requestConfigLanguage`, which
 * stores the new language file, updates `GlobalVar.versionLanguageConfig` and reloads `string`.
 */
package queq.hospital.room.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.github.kittinunf.fuel.Fuel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.orhanobut.hawk.Hawk

import java.util.Date
import java.util.Locale

import kotlin.properties.Delegates

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.status.update.QueueStatusPresenter
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.TellerApi
import queq.hospital.room.api.UpdateQueueStatusService
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.DataConfigLanguageHospital
import queq.hospital.room.helper.MultiStation
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.service.ConnectivityReceiver
import queq.hospital.room.utils.getDataConfigLanguage

import service.library.connection.ConnectService

import timber.log.Timber

open class BaseActivity : AppCompatActivity() {
    /**
     * Only `initialize()` assigns this, so reading it before a subclass calls `initialize()`
     * throws IllegalStateException from the notNull delegate.
     */
    var tellerApi : ConnectService<TellerApi> by Delegates.notNull()
    /**
     * Built on first read, which comes from `setFirebaseAnalytics` during onCreate.
     */
    val pref: PreferencesManager by lazy { PreferencesManager(this) }
    var multiStation : MultiStation by Delegates.notNull()
    /**
     * The same instance must go to both registerReceiver and unregisterReceiver, so it is created
     * once per activity.
     */
    val connectionBroadcastReceiver: ConnectivityReceiver = object : ConnectivityReceiver(){}
    val intentFilter: IntentFilter = IntentFilter()
    var string: DataConfigLanguage by Delegates.notNull()
    // Function forms of the string and multiStation properties, for the callers that use them.
    @JvmName("stringConfig") fun getString(): DataConfigLanguage = string
    @JvmName("stringConfig") fun setString(value: DataConfigLanguage) { string = value }
    @JvmName("multiStation") fun setMultiStation(value: MultiStation) { multiStation = value }
    /**
     * Not assigned in this class; reading it before a subclass sets it throws.
     */
    var mPresenter: QueueStatusPresenter by Delegates.notNull()

    /**
     * Also never assigned here, with the same notNull rule as `mPresenter`.
     */
    var updateQueueApi : UpdateQueueStatusService by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `string` and `multiStation` are set before anything else in onCreate, so later steps and
        // subclasses can read them.
        string = getDataConfigLanguage(this)
        multiStation = MultiStation(this)
        setDefaultLanguage()
        setFirebaseAnalytics()
    }

    override fun onStart() {
        // The receiver is registered before super.onStart and removed before super.onStop, so it
        // only receives broadcasts while the activity is started.
        registerReceiver()
        super.onStart()
    }

    override fun onStop() {
        unRegisterReceiver()
        super.onStop()
    }

    open fun initialize() {
        // The base URL is read from `RequestUrl` each time this runs, so a later call picks up a
        // changed server setting.
        this.tellerApi = ConnectService(this,RequestUrl.getBaseUrl(this),TellerApi::class.java)

    }

    private fun setFirebaseAnalytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // The user id joins the stored login and the app header name, e.g. login "room1" and
        // header "Ward" give "room1-Ward".
        firebaseCrashlytics.setUserId("${pref.userLogin}-${resources.getString(R.string.app_name_header)}")
        firebaseCrashlytics.setCustomKey("Department",pref.stationName)
        firebaseCrashlytics.setCustomKey("DepartmentID",pref.stationID)
        firebaseCrashlytics.setCustomKey("Hospital",pref.hospitalName)
        firebaseCrashlytics.setCustomKey("Server",pref.serverName())
        firebaseCrashlytics.setCustomKey("User Login",pref.userLogin)
        firebaseCrashlytics.setCustomKey("Parameter",pref.parameter)
        firebaseCrashlytics.setCustomKey("ZoneLinks",pref.zoneLink)
        // Joins the installed versionName with the UAT resource string, e.g. "2.1" and "5" give
        // "2.1/ Uat v.5".
        firebaseCrashlytics.setCustomKey("Version",packageManager.getPackageInfo(packageName, 0).versionName + "/ Uat v.${resources.getString(R.string.versionUAT)}")
    }

    private val firebaseCrashlytics by lazy {
        FirebaseCrashlytics.getInstance()
    }

    fun setHeaderListener(header: HeaderLayout.OnHeaderListener,context: Context){
        // Builds a new HeaderLayout from the given context and attaches the listener to that
        // instance.
        HeaderLayout(context).setOnHeaderListener(header)
    }

    private fun registerReceiver() {
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(connectionBroadcastReceiver, intentFilter)
    }
    private fun unRegisterReceiver() {
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        unregisterReceiver(connectionBroadcastReceiver)
    }

    fun setDefaultLanguage() {
        // Initialize a new locale
        val locale =  when (GlobalVar.langCode) {
            "th" -> Locale("th","")
            "en" -> Locale("en", Locale.ENGLISH.country)
            "ja" -> Locale("ja", Locale.JAPAN.country)
            "zh-Hant" -> Locale("zh", Locale.TAIWAN.country)
            "lo" -> Locale("lo","")
            else -> Locale("th","")
        }

        // Get the current configuration
        val config = resources.configuration

        // Set the locale configuration to current
        config.setLocale(locale)

        // Notify the system about configuration changes
        resources.updateConfiguration(config,resources.displayMetrics)
    }

    fun bottomActivity(intent: Intent){
        startActivity(intent)
        overridePendingTransition(R.anim.pull_in_bottom, R.anim.push_out_nonanim)
    }

    fun bottomActivity(intent: Intent, requestCode: Int){
        startActivityForResult(intent,requestCode)
        overridePendingTransition(R.anim.pull_in_bottom, R.anim.push_out_nonanim)
    }

    /**
     * `callBack(false)` fires only on a null body. `callBack(true)` fires once for each `lang`
     * entry whose code matches, either at once or after the language download. If no entry matches
     * or parsing throws, no callback fires.
     */
    fun requestConfigHospital(isCheckServer: Boolean, callBack: (Boolean) -> Unit) {
        // The current epoch milliseconds are appended as `t`, so each request URL is different.
        val url = RequestUrl.getUrlFileConfigLanguage(this) + "?t=${Date().time}"
        Timber.d("requestConfigHospital $url")
        Fuel.get(RequestUrl.getUrlFileConfigLanguage(this) + "?t=${Date().time}")
            .responseString { _, _, result ->
                val (bytes, _) = result
                try {
                    if (bytes != null) {
                        val dataConfigLanguageHospital = Gson().fromJson(bytes, DataConfigLanguageHospital::class.java)
                        // The whole hospital config is cached before the language check, so it is
                        // stored even when no entry matches.
                        Hawk.put("DataConfigLanguageHospital", dataConfigLanguageHospital)
                        for (i in 0 until dataConfigLanguageHospital.lang.size) {
                            val langData = dataConfigLanguageHospital.lang[i]
                            if (langData.code == GlobalVar.langCode) {
                                GlobalVar.langName = dataConfigLanguageHospital.lang[i].label
                                // A download happens when versions differ, e.g. stored "3" and
                                // server "4". With equal versions it happens only if
                                // `isCheckServer` is true; otherwise the caller continues at once.
                                if (langData.version != GlobalVar.versionLanguageConfig) {
                                    requestConfigLanguage(langData.link) { callBack(true) }
                                    Timber.d("requestConfigHospital download 1: ${langData.link} , ${langData.version} , ${GlobalVar.versionLanguageConfig} ")
                                } else {
                                    if (isCheckServer) {
                                        requestConfigLanguage(langData.link) { callBack(true) }
                                        Timber.d("requestConfigHospital download 2: ${langData.version} , ${GlobalVar.versionLanguageConfig}")
                                    } else {
                                        callBack(true)
                                        Timber.d("requestConfigHospital download 3: ${langData.version} , ${GlobalVar.versionLanguageConfig}")
                                    }
                                }
                            }
                        }
                    } else {
                        callBack(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    fun requestConfigLanguage(link: String,callBack: () -> Unit) {
        val url = "$link?t=${Date().time}"
        // The callback fires on a null body, on a JSON syntax error or a file without a version
        // (nothing stored changes then), and on success, so callers continue even when the
        // download fails.
        Fuel.get(url).responseString { _, _, result ->
            val (bytes, _) = result
            Timber.d("requestConfigLanguage url : $url")
            if (bytes != null) {
                try {
                    val dataLanguage: DataConfigLanguage = Gson().fromJson(bytes, DataConfigLanguage::class.java)
                        ?.takeIf { it.version != null } ?: throw JsonSyntaxException("no version")
                    // The old entry is deleted before the new one is written under the same key.
                    Hawk.delete("DataConfigLanguage")
                    Hawk.put("DataConfigLanguage", dataLanguage)
                    // The non-null assertion cannot fail here because `takeIf` already rejected a
                    // null version.
                    GlobalVar.versionLanguageConfig = dataLanguage.version!!
                    // `string` is reloaded after the write so later reads in this activity see the
                    // new texts.
                    string = getDataConfigLanguage(this)
                    Timber.d("requestConfigLanguage ${dataLanguage.main_page.txt_scan_queue} , $bytes")
                    callBack.invoke()
                }catch (e: JsonSyntaxException){
                    Timber.d("requestConfigHospital error: $e")
                    e.printStackTrace()
                    callBack.invoke()
                }

            }else{
                callBack.invoke()
            }
        }
    }

}
