/*
 * Covers the login screen from the launcher intent: form checks, refused and accepted logins, the
 * saved auto-login file, server selection, language downloads, the connectivity icon and
 * recreation. launch always builds the activity from the package's launch intent and then sends a
 * connectivity broadcast, because the screen reacts to the receiver it registers. Tests then read
 * the requests recorded by the backend and the token and login kept in pref. logInAndRestart
 * chains a form login with a second launch that has only the saved file to go on, which is how the
 * comma cases are checked.
 */
package queq.hospital.room

import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import queq.hospital.room.activity.LoginActivity
import queq.hospital.room.activity.QueueActivity
import queq.hospital.room.helper.AutoLogin
import queq.hospital.room.utils.getDataConfigLanguage

class LoginTest : AppTest() {
    private fun launch(): LoginActivity {
        // Fails at once if the launcher does not point at LoginActivity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launcher.component!!.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        // The sticky connectivity broadcast a device delivers to the receiver the screen registers.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // settle gives the screen time to finish the work that broadcast sets off before the test
        // touches it.
        settle(2000)
        return activity
    }

    private fun LoginActivity.type(user: String, password: String, station: String) {
        findViewById<EditText>(R.id.etUsername).setText(user)
        findViewById<EditText>(R.id.etPassword).setText(password)
        findViewById<EditText>(R.id.etToken).setText(station)
        // All three fields are filled before the click; an empty one is refused on the screen
        // without a request.
        findViewById<TextView>(R.id.btLogin).performClick()
    }

    /** Logs in through the form; then a start without a token logs in again from the saved login. */
    private fun LoginActivity.logInAndRestart(user: String, password: String, station: String) {
        type(user, password, station)
        assertEquals(QueueActivity::class.java.name, settleUntilStarted(this))
        // With the token cleared the next launch cannot go straight on, so reaching the queue
        // screen again shows that the saved file, read back with its commas, still logs in.
        pref.userToken = ""
        assertEquals(QueueActivity::class.java.name, settleUntilStarted(launch()))
    }

    @Test
    fun startsOnTheLoginScreenWithVersionAndConfigTexts() {
        val activity = launch()
        val config = getDataConfigLanguage(app)
        // The version text begins with the server letter; U here is the same label that UAT gives
        // in longPressOnLogoSelectsServer.
        assertEquals("U 1.0.0", activity.findViewById<TextView>(R.id.textVersion).text.toString())
        assertEquals(config.login_page.txt_user_name, activity.findViewById<EditText>(R.id.etUsername).hint.toString())
        assertEquals(config.login_page.txt_login, activity.findViewById<TextView>(R.id.btLogin).text.toString())
    }

    @Test
    fun emptyFieldShowsInvalidInputAndSendsNothing() {
        val activity = launch()
        activity.type("nurse1", "", "OPD01")
        settle(500)
        // An empty password is caught before any Login_V2 request is sent.
        assertTrue(alertText()!!.contains(getDataConfigLanguage(app).login_page.txt_invalid_input!!))
        assertTrue(requestsTo("Login_V2").isEmpty())
    }

    @Test
    fun logsInAndOpensTheQueueScreen() {
        val activity = launch()
        activity.type("nurse1", "1234", "OPD01")
        assertEquals(QueueActivity::class.java.name, settleUntilStarted(activity))
        // A successful login loads these master lists besides Login_V2; each one must have at
        // least one request.
        listOf("Login_V2", "GetStationQueueTypeList", "GetStatusList", "GetStatusMasterList",
            "GetCustomerLevelMasterList", "GetPatientTypeMasterList", "getRoomStatusList").forEach {
            assertTrue(it, requestsTo(it).isNotEmpty())
        }
        assertTrue(pref.userToken.isNotEmpty())
        assertEquals("nurse1", pref.userLogin)
        // The saved file holds user, password, station and a last field, separated by commas:
        // nurse1,1234,OPD01,1.
        assertEquals("nurse1,1234,OPD01,1", AutoLogin(app).readAuthFile())
    }

    @Test
    fun refusedLoginsShowTheirAlertAndStay() {
        val activity = launch()
        val config = getDataConfigLanguage(app)
        // Three refusals: a wrong password, and two users whom the backend refuses with 1234. Each
        // must leave an alert, no started screen and an empty token.
        for ((user, password) in listOf("nurse1" to "wrong", "trainee" to "1234", "newstaff" to "1234")) {
            activity.type(user, password, "OPD01")
            settle(4000) { alertText() != null }
            assertNotNull(user, alertText())
            assertEquals(null, startedActivity(activity))
            assertTrue(pref.userToken.isEmpty())
        }
    }

    @Test
    fun savedAuthFileLogsInBySelfAndSavedTokenGoesStraightToQueue() {
        // The file is written before launch, so the first launch logs in from it without the form;
        // the second finds the saved token and opens the queue screen without another Login_V2.
        AutoLogin(app).apply { createdFolder(); writeAuthFile("nurse1,1234,OPD01,1"); writeAuthFileLang("en") }
        val first = launch()
        assertEquals(QueueActivity::class.java.name, settleUntilStarted(first))
        val requests = requestsTo("Login_V2").size
        val second = launch()
        // No settle is needed here: the queue screen is started during setup.
        assertEquals(QueueActivity::class.java.name, startedActivity(second))
        assertEquals(requests, requestsTo("Login_V2").size)
    }

    @Test
    fun longPressOnLogoSelectsServer() {
        val activity = launch()
        // Each text selects a server and the version text starts with its letter: sit gives S, UAT
        // gives U and an unknown text gives V, together with the not-found toast and serverMode 2
        // checked below.
        for ((text, label) in listOf("sit" to "S", "UAT" to "U", "nowhere" to "V")) {
            activity.findViewById<ImageView>(R.id.ivLogoQueue).performLongClick()
            settle(500)
            // The server dialog is the newest fragment.
            val dialog = activity.supportFragmentManager.fragments.last().requireView()
            dialog.findViewById<EditText>(R.id.edtServer).setText(text)
            dialog.findViewById<Button>(R.id.btSelect).performClick()
            settle(1000)
            assertTrue(text, activity.findViewById<TextView>(R.id.textVersion).text.startsWith(label))
        }
        assertEquals(getDataConfigLanguage(app).login_page.txt_not_found_command, toast())
        assertEquals(2, pref.serverMode)
    }

    @Test
    fun headerIconFollowsConnectivity() {
        val activity = launch()
        val icon = activity.findViewById<ImageView>(R.id.statusInternet)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // With no active network, a new broadcast turns the header icon to the disconnected
        // drawable.
        shadowOf(cm).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle(300)
        assertEquals(R.drawable.icon_disconnect, shadowOf(icon.drawable).createdFromResId)
    }
    @Test
    fun languageRowDownloadsThePickedLanguageOrSaysItFailed() {
        val activity = launch()
        activity.findViewById<android.view.View>(R.id.lineLanguage).performClick()
        settle(3000) { activity.supportFragmentManager.fragments.any { it is queq.hospital.room.customview.BottomSheetView } }
        val sheet = activity.supportFragmentManager.fragments.first { it is queq.hospital.room.customview.BottomSheetView }
        // Laid out 2000 px tall so all three language rows exist at once.
        val rows = laidOut(sheet.requireView().findViewById(R.id.recyclerLanguageLogin), 2000)
        assertEquals(3, rows.size)
        rows.first { it.findViewById<TextView>(R.id.textLanguageLogin).text.toString() == "English" }
            .findViewById<android.view.View>(R.id.lineLangLogin).performClick()
        // Picking English downloads its file and applies its texts, so the button reads Log in and
        // langCode becomes en.
        settle(4000) { activity.findViewById<TextView>(R.id.btLogin).text.toString() == "Log in" }
        assertEquals("Log in", activity.findViewById<TextView>(R.id.btLogin).text.toString())
        assertEquals("en", GlobalVar.langCode)

        // With the backend shut down, opening the language row again shows the load-failed alert.
        backend.shutdown()
        activity.findViewById<android.view.View>(R.id.lineLanguage).performClick()
        settle(4000) { alertText() != null }
        assertTrue(alertText()!!.contains(app.getString(R.string.txt_fail_load_lang)))
    }

    @Test
    fun failedAutoLoginLeavesTheFormWorkingAndACommaInThePasswordSurvivesTheSavedLogin() {
        // The password was changed elsewhere since it was saved; nurse3's password holds a comma.
        AutoLogin(app).apply { createdFolder(); writeAuthFile("nurse3,old,OPD01,1"); writeAuthFileLang("en") }
        // The saved password no longer works, so the auto-login ends in an alert; the form must
        // still log in afterwards with a password that contains a comma.
        val activity = launch()
        settle(4000) { alertText() != null }
        assertNotNull(alertText())
        activity.logInAndRestart("nurse3", "12,34", "OPD01")
    }

    @Test
    fun aCommaInTheStationCodeSurvivesTheSavedLogin() {
        // The station code LAB,01 holds a comma and must come back whole from the saved file.
        launch().logInAndRestart("nurse2", "1234", "LAB,01")
    }

    @Test
    fun aLanguageFileWithoutAVersionIsRefusedAndTheTextsStay() {
        val activity = launch()
        val login = getDataConfigLanguage(app).login_page.txt_login
        val lang = GlobalVar.langCode
        activity.findViewById<android.view.View>(R.id.lineLanguage).performClick()
        settle(3000) { activity.supportFragmentManager.fragments.any { it is queq.hospital.room.customview.BottomSheetView } }
        val sheet = activity.supportFragmentManager.fragments.first { it is queq.hospital.room.customview.BottomSheetView }
        // Picks the row whose label is that text; its file has no version, so the alert names the
        // file and neither langCode nor the texts change.
        laidOut(sheet.requireView().findViewById(R.id.recyclerLanguageLogin), 2000)
            .first { it.findViewById<TextView>(R.id.textLanguageLogin).text.toString() == "ພາສາລາວ" }
            .findViewById<android.view.View>(R.id.lineLangLogin).performClick()
        settle(4000) { alertText() != null }
        assertTrue(alertText()!!.contains("nurse_room_lo.json"))
        assertEquals(lang, GlobalVar.langCode)
        assertEquals(login, getDataConfigLanguage(app).login_page.txt_login)
        assertEquals(login, activity.findViewById<TextView>(R.id.btLogin).text.toString())
    }

    @Test
    fun recreatingTheScreenKeepsOneHeaderAndClosesItsDialogs() {
        // Built without the launcher intent; the controller is kept so that recreate can be called
        // on it.
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle(2000)
        // One header view after setup, and still one after recreation, so the header is never
        // added twice.
        assertEquals(1, screen.get().findViewById<android.view.ViewGroup>(R.id.layoutHeaderLogin).childCount)
        screen.get().findViewById<android.view.View>(R.id.lineLanguage).performClick()
        settle(3000) { screen.get().supportFragmentManager.fragments.isNotEmpty() }
        screen.get().findViewById<ImageView>(R.id.ivLogoQueue).performLongClick()
        settle(500)
        // Both dialogs are open before recreation, in this order: the language sheet, then the
        // server dialog.
        assertEquals(listOf("BottomSheetView", "DialogFragmentSelectServer"), screen.get().supportFragmentManager.fragments.map { it.javaClass.simpleName })
        screen.recreate()
        settle(2000)
        // Recreation drops both dialogs instead of restoring them.
        assertEquals(emptyList<Any>(), screen.get().supportFragmentManager.fragments)
        assertEquals(1, screen.get().findViewById<android.view.ViewGroup>(R.id.layoutHeaderLogin).childCount)
    }
}
