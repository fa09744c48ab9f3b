/*
 * Drives the settings screen end to end under Robolectric. Each test logs in through the launcher,
 * builds the queue screen from the intent the login started, taps its settings button and builds
 * the settings activity from the intent that started. The queue activity and that intent are kept
 * in fields so a test can later hand the settings result back to the queue screen and check how it
 * reacts. Commands are typed into a dialog and their answers are read from the latest AndroidX
 * alert or a toast. Server effects are checked by counting recorded requests per path before and
 * after an action.
 */
package queq.hospital.room

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import queq.hospital.room.activity.LoginActivity
import queq.hospital.room.activity.QueueActivity
import queq.hospital.room.activity.setting.SettingActivity
import queq.hospital.room.helper.AutoLogin
import queq.hospital.room.helper.CacheFile
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.getTypeList
import java.io.File

/**
 * Every test begins with openSettings, which sets both fields below before any test body reads
 * them.
 */
class SettingsTest : AppTest() {
    /**
     * Tests that check the queue screen's reaction deliver the settings result to this instance.
     */
    private lateinit var queue: QueueActivity
    /**
     * Reused as the request intent when the result is handed back, so receiveResult matches it to
     * the pending startActivityForResult.
     */
    private lateinit var opened: Intent

    /** Logs in as nurse1 through the launcher, builds the queue screen it starts and taps its settings button. */
    private fun openSettings(): SettingActivity {
        // The launcher intent starts the login as a tap on the app icon would; the !! fails the
        // test if the package has no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        // Gives the login screen time to finish its start-up work before the fields are filled.
        settle(2000)
        login.findViewById<EditText>(R.id.etUsername).setText("nurse1")
        login.findViewById<EditText>(R.id.etPassword).setText("1234")
        login.findViewById<EditText>(R.id.etToken).setText("OPD01")
        login.findViewById<TextView>(R.id.btLogin).performClick()
        // The login screen only asks for the queue screen to start, and Robolectric does not
        // launch it, so the test builds it from the captured intent.
        val next = startedIntent(login)
        assertEquals(QueueActivity::class.java.name, next!!.component!!.className)
        queue = Robolectric.buildActivity(QueueActivity::class.java, next).setup().get()
        // Waits up to five seconds for at least one queue row, so settings is opened from a loaded
        // queue screen; a null adapter counts as zero rows.
        settle(5000) { (queue.findViewById<RecyclerView>(R.id.rvQueue).adapter?.itemCount ?: 0) > 0 }
        queue.findViewById<View>(R.id.settingClick).performClick()
        // nextStartedActivityForResult also gives the request code, which must match what the
        // queue screen expects when the result comes back.
        val started = shadowOf(queue).nextStartedActivityForResult
        assertEquals(SettingActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1005, started.requestCode)
        opened = started.intent
        val settings = Robolectric.buildActivity(SettingActivity::class.java, opened).setup().get()
        settle(1000)
        return settings
    }

    /**
     * Reads a TextView's current text as a plain String for comparing with config texts.
     */
    private fun SettingActivity.label(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Types a command as a user does: tapping the command row opens a dialog whose field takes the
     * text and whose confirm button submits it, and the pauses let the dialog appear and the
     * answer show.
     */
    private fun SettingActivity.command(text: String) {
        findViewById<View>(R.id.layoutCommand).performClick()
        settle(300)
        // The latest dialog is the command dialog as long as nothing else opened one during the
        // pause.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_command).setText(text)
        dialog.findViewById<View>(R.id.bt_confirm).performClick()
        settle(500)
    }

    /** The screen's alerts are AndroidX AlertDialogs, which ShadowAlertDialog does not track. */
    private fun alert(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /**
     * Joins every text in the alert's window with newlines so callers can test with contains; with
     * no showing alert the result is empty.
     */
    private fun alertMessage() = alert()?.let { texts(it.window!!.decorView).joinToString("\n") } ?: ""

    private fun clickOk() {
        // Throws when no AndroidX alert is showing, so a missing confirmation fails the test.
        alert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(500)
    }

    /**
     * Labels come from the current language config, so the test compares against it rather than
     * fixed texts.
     */
    @Test
    fun showsUserVersionModesQueueTypesAndLanguage() {
        val settings = openSettings()
        val page = getDataConfigLanguage(app).setting_page
        assertEquals(page.txt_head_setting, settings.label(R.id.setting))
        assertEquals("nurse1", settings.label(R.id.txtUsername))
        // The version caption and its value share a parent, so the parent's texts are compared in
        // order, caption first.
        assertEquals(listOf(app.getString(R.string.text_version), "U1.0.0"), texts(settings.findViewById<View>(R.id.txtVersion).parent as View))
        assertEquals(page.txt_queue_room, settings.label(R.id.call_queue))
        assertEquals(page.txt_conf_off, settings.label(R.id.txtMultiCall))
        assertEquals(page.txt_room, settings.label(R.id.txtSelectRoomInfo))
        // A fresh login shows come-back as the literal text false, not a config text.
        assertEquals(listOf(app.getString(R.string.text_come_back), "false"), texts(settings.findViewById<View>(R.id.txtComeBack).parent as View))
        assertEquals(getTypeList(app), settings.label(R.id.text_sort_queue))
        // Rules out both sides of the previous check being empty.
        assertTrue(settings.label(R.id.text_sort_queue).isNotEmpty())
        assertEquals("ภาษาไทย", settings.label(R.id.txtSelectLanguage))
    }

    /**
     * Follows the logout result back to the queue screen to show the login screen then opens with
     * nothing filled in and starts nothing by itself.
     */
    @Test
    fun logoutClearsTheSessionAndTheQueueScreenReturnsToLogin() {
        val settings = openSettings()
        // A status file is written first so the logout can be seen to delete it from the app's
        // folder on external storage.
        CacheFile.writeFile("[]", "StatusQueue.json").blockingAwait()
        settings.findViewById<View>(R.id.txt_logout).performClick()
        settle(300)
        assertTrue(alertMessage().contains(getDataConfigLanguage(app).setting_page.txt_dialog_logout!!))
        clickOk()
        assertTrue(settings.isFinishing)
        // The queue screen receives this code further down and must go back to login.
        assertEquals(2000, shadowOf(settings).resultCode)
        assertEquals("", pref.userToken)
        assertEquals("", AutoLogin(app).readAuthFile())
        assertFalse(File(File(android.os.Environment.getExternalStorageDirectory(), BuildConfig.APPLICATION_ID), "StatusQueue.json").exists())

        // Hands the settings result to the queue screen as the platform would when settings
        // finishes.
        shadowOf(queue).receiveResult(opened, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        settle(500)
        val toLogin = nextIntent(queue)!!
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        assertTrue(queue.isFinishing)
        // Discards the queue screen's other started intents; only the first one matters here.
        while (nextIntent(queue) != null) Unit
        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        settle(2000)
        // With the token and auth file cleared, the login screen must not start any screen by
        // itself.
        assertEquals(null, startedActivity(login))
        assertEquals("", login.findViewById<EditText>(R.id.etUsername).text.toString())
    }

    @Test
    fun commandsChangeTheirSettingUnknownIsNotFoundAndReLoginReloads() {
        val settings = openSettings()
        val page = getDataConfigLanguage(app).setting_page
        // Each pair is a command and a check run after its success alert is closed; the commands
        // mix letter cases, so the screen must accept any case.
        for ((command, check) in listOf<Pair<String, () -> Unit>>(
            "set queue continued true" to { assertEquals(page.txt_conf_on, settings.label(R.id.txtMultiCall)) },
            "set call queue false" to { assertEquals(page.txt_queue_department, settings.label(R.id.call_queue)) },
            "Set Room Info all" to { assertEquals(page.txt_all, settings.label(R.id.txtSelectRoomInfo)) },
            "Set Come Back true" to { assertEquals("true", settings.label(R.id.txtComeBack)) },
            "set write logs true" to { assertTrue(pref.writeLog) },
            "SET SCAN QRCODE false" to { assertFalse(pref.scanQRCode) },
        )) {
            settings.command(command)
            assertTrue(command, alertMessage().contains(page.txt_command_success!!))
            clickOk()
            check()
        }
        // After set call queue false, noRoomQueue is true, so that flag runs opposite to the
        // command's value.
        assertTrue(pref.callMultiQueue && pref.noRoomQueue && pref.comeBack)
        assertEquals("all", pref.roomInfo)

        settings.command("set colour blue")
        // An unknown command answers with a toast, not an alert.
        assertEquals(page.txt_not_found_setting, toast())

        // Counts requests per path so the re-login can be shown to repeat each start-up call
        // exactly once: a path with 3 requests before must have 4 after.
        val before = listOf("Login_V2", "GetStationQueueTypeList", "GetStatusList", "GetStatusMasterList",
            "GetCustomerLevelMasterList", "GetPatientTypeMasterList", "getRoomStatusList").associateWith { requestsTo(it).size }
        settings.command("re login")
        // Waits up to eight seconds because the re-login chains several requests before its toast.
        settle(8000) { toast() == page.txt_re_login_success }
        assertEquals(page.txt_re_login_success, toast())
        before.forEach { (path, n) -> assertEquals(path, n + 1, requestsTo(path).size) }

        // Changing the queue format makes settings start a new queue screen and finish itself.
        settings.command("set format queue room")
        assertTrue(alertMessage().contains(page.txt_command_success!!))
        clickOk()
        assertEquals(QueueActivity::class.java.name, startedActivity(settings))
        assertTrue(settings.isFinishing)
    }

    /**
     * Checks the settings texts after picking English, then delivers the result and checks the
     * queue screen's reload requests and texts.
     */
    @Test
    fun changingLanguageLogsInAgainAndTheQueueScreenReloadsItsTexts() {
        val settings = openSettings()
        val thai = getDataConfigLanguage(app)
        // The platform delivers its sticky connectivity broadcast once the screen is up.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle(300)
        // Counted after the broadcast, so only logins caused by the language change are counted.
        val logins = requestsTo("Login_V2").size
        settings.findViewById<View>(R.id.layoutLanguage).performClick()
        // The sheet is a fragment that appears after the language list request; the wait ends once
        // it is in the fragment manager.
        settle(3000) { settings.supportFragmentManager.fragments.any { it is BottomSheetDialogFragment } }
        assertTrue(requestsTo("GetLanguageList").isNotEmpty())
        val sheet = settings.supportFragmentManager.fragments.first { it is BottomSheetDialogFragment } as BottomSheetDialogFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerLanguageLogin)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Rows are read from attached children, and the first text of each row is its language
        // name.
        assertEquals(listOf("ภาษาไทย", "English", "ພາສາລາວ"), rows.map { texts(it).first() })
        rows[1].findViewById<View>(R.id.lineLangLogin).performClick()
        // The condition needs both a new login and the label change, so it holds only once the
        // switch has finished.
        settle(8000) { requestsTo("Login_V2").size > logins && settings.label(R.id.txtSelectLanguage) == "English" }

        val english = getDataConfigLanguage(app)
        // Without different headings in the two configs, the following label check would pass even
        // with no reload.
        assertNotEquals(thai.setting_page.txt_head_setting, english.setting_page.txt_head_setting)
        assertEquals(english.setting_page.txt_head_setting, settings.label(R.id.setting))
        assertEquals("English", settings.label(R.id.txtSelectLanguage))
        // The last login body must carry the quoted code en, so the login is made in the chosen
        // language.
        assertTrue(requestsTo("Login_V2").last().second.contains("\"en\""))
        // The test expects 3000 after a language change; the queue screen reacts to it below.
        assertEquals(3000, shadowOf(settings).resultCode)

        val reloads = listOf("getRoomStatusList", "GetStatusList", "GetCustomerLevelMasterList", "GetStatusMasterList",
            "GetPatientTypeMasterList", "SwitchRoomList").associateWith { requestsTo(it).size }
        shadowOf(queue).receiveResult(opened, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        // Waits until every listed path has a new request, then settles 500 ms more so any
        // duplicate would show in the exact-count check.
        settle(5000) { reloads.all { (path, n) -> requestsTo(path).size > n } }
        settle(500)
        reloads.forEach { (path, n) -> assertEquals(path, n + 1, requestsTo(path).size) }
        assertNotEquals(thai.main_page.top_bar.txt_setting, english.main_page.top_bar.txt_setting)
        assertEquals(english.main_page.top_bar.txt_setting, queue.findViewById<TextView>(R.id.textSetting).text.toString())
    }

    /**
     * Both re-login and a language change must show the server's refusal and must not report a
     * language change.
     */
    @Test
    fun aRefusedLoginAgainSaysWhyAndTheLanguageListStillLoads() {
        val settings = openSettings()
        val refused = "Invalid user name or password"
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The saved password, which holds a comma, was changed elsewhere since this device saved it.
        AutoLogin(app).writeAuthFile("nurse1,old\\,pass,OPD01,1")
        settings.command("re login")
        // This alert is found through alertText, and it is closed through ShadowAlertDialog,
        // unlike the AndroidX alerts that alert finds.
        settle(4000) { alertText()?.contains(refused) == true }
        assertTrue(alertText()!!.contains(refused))
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss()

        settings.findViewById<View>(R.id.layoutLanguage).performClick()
        settle(3000) { settings.supportFragmentManager.fragments.any { it is BottomSheetDialogFragment } }
        val sheet = settings.supportFragmentManager.fragments.first { it is BottomSheetDialogFragment } as BottomSheetDialogFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerLanguageLogin)
        list.getChildAt(1).findViewById<View>(R.id.lineLangLogin).performClick()
        settle(8000) { alertText()?.contains(refused) == true }
        assertTrue(alertText()!!.contains(refused))
        // A refused login must not set the language-change result code.
        assertNotEquals(3000, shadowOf(settings).resultCode)
    }
}
