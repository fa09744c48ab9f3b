/*
 * Base for Robolectric tests that drive real screens. Before each test a fresh backend starts and
 * its URL replaces the UAT login base URL; after the test the backend shuts down. Background work
 * reaches the main looper only when settle idles it, so the helpers that wait for a started
 * activity poll through settle. logIn fills the login screen and fails unless the queue screen
 * follows.
 */
package queq.hospital.room

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.StandInBackend
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.helper.PreferencesManager

/** Runs the app under Robolectric against the stand-in backend, in server mode UAT as the README says. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: StandInBackend
    val app get() = RuntimeEnvironment.getApplication()
    val pref get() = PreferencesManager(app)

    @Before
    fun startBackend() {
        // As on a device, whose VM is Dalvik: Retrofit then hands its callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik")
        backend = StandInBackend().apply { start() }
        RequestUrl.baseUATUrlLogin = backend.baseUrl
        pref.serverMode = 1
    }

    @After
    fun stopBackend() = backend.shutdown()

    /** Lets the main looper run the work that background threads (OkHttp, Rx, Fuel) post to it, until [done]. */
    fun settle(timeoutMs: Long = 5000, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + timeoutMs
        do {
            shadowOf(Looper.getMainLooper()).idle()
            // done is checked after each idle, so a condition that is met returns at once. The
            // default never stops early, so a bare settle waits out the whole timeout.
            if (done()) return
            // The pause gives background threads time to post more work before the next idle.
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        // One last idle runs whatever was posted during the final pause.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Matches the first element of each recorded request by suffix, so the host and any path
     * prefix are ignored.
     */
    fun requestsTo(path: String) = backend.requests.filter { it.first.endsWith(path) }

    fun alertText(): String? {
        // Prefers the latest AlertDialog and falls back to any dialog; it gives null when that
        // dialog is no longer showing.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() ?: ShadowDialog.getLatestDialog() ?: return null
        return if (dialog.isShowing) texts(dialog.window!!.decorView).joinToString("\n") else null
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun texts(view: View): List<String> = when {
        // Hidden views and their children add nothing, so only visible text is listed, depth first
        // in child order.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** Lays [rv] out [height] pixels tall, as a screen would, and gives the rows it then holds. */
    fun laidOut(rv: RecyclerView, height: Int = 10000): List<View> {
        // Measures 1080 wide and exactly height tall; the large default lets every row of a short
        // list be created at once.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, height)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The next intent that [from] started for an activity, passing over the permission requests. */
    fun nextIntent(from: Activity): Intent? {
        while (true) {
            // Each call consumes the intents it reads; those without a component, such as
            // permission requests, are dropped.
            val intent = shadowOf(from).nextStartedActivity ?: return null
            if (intent.component != null) return intent
        }
    }

    fun startedActivity(from: Activity): String? = nextIntent(from)?.component?.className

    /** Logs in on the launcher's screen as a person would; the login then starts the queue screen. */
    fun logIn(user: String, station: String) {
        val login = org.robolectric.Robolectric.buildActivity(queq.hospital.room.activity.LoginActivity::class.java).setup().get()
        settle(2000)
        login.findViewById<android.widget.EditText>(R.id.etUsername).setText(user)
        login.findViewById<android.widget.EditText>(R.id.etPassword).setText("1234")
        login.findViewById<android.widget.EditText>(R.id.etToken).setText(station)
        login.findViewById<TextView>(R.id.btLogin).performClick()
        org.junit.Assert.assertEquals(queq.hospital.room.activity.QueueActivity::class.java.name, settleUntilStarted(login))
    }

    /** The next intent that [from] starts for an activity, waiting up to [timeoutMs] for it. */
    fun startedIntent(from: Activity, timeoutMs: Long = 8000): Intent? {
        var found: Intent? = null
        // The lambda keeps the intent it found, since nextIntent consumes it and a second call
        // would return the next one.
        settle(timeoutMs) { nextIntent(from)?.also { found = it } != null }
        return found
    }

    fun settleUntilStarted(from: Activity, timeoutMs: Long = 8000): String? = startedIntent(from, timeoutMs)?.component?.className
}
