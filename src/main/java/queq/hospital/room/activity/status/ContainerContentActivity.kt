/*
 * Hosts one queue-status fragment in a full-screen container. The companion open() puts a
 * serializable QueueStatusArgument into the launch intent, and onCreate reads it back under the
 * same key to build QueueStatusFragment on first creation only. Back presses set a shared flag in
 * GlobalVar before the default handling runs. loginActivity shows a dialog whose button clears
 * stored preferences, starts the login screen and closes this activity.
 */
package queq.hospital.room.activity.status

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.BaseActivity
import queq.hospital.room.activity.LoginActivity
import queq.hospital.room.activity.status.update.QueueStatusArgument
import queq.hospital.room.activity.status.update.QueueStatusFragment
import queq.hospital.room.helper.PreferencesManager

class ContainerContentActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate, which creates the fragment restored after recreation, and that
        // fragment reads tellerApi.
        initialize()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_container)

        // After recreation the fragment manager restores the earlier fragment, so this replace
        // would otherwise swap it for a fresh one.
        if (savedInstanceState == null) {
            // The cast is to a non-null type, so a missing extra or one of another type throws
            // here.
            val argument = intent?.getSerializableExtra("queue_status_argument") as QueueStatusArgument
            replaceFragment(QueueStatusFragment.newInstance(argument))
        }
    }

    fun replaceFragment(fragment: Fragment) {
        // Every fragment passed in gets the same tag, whatever its class.
        supportFragmentManager.beginTransaction().replace(R.id.contentContainer, fragment, "QueueStatusFragment").commit()
    }

    override fun onBackPressed() {
        GlobalVar.checkGetQueueList = true
        super.onBackPressed()
    }

    fun loginActivity(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(
                getString().main_page.txt_ok,
                { _, _ ->
                    val pref = PreferencesManager(this)
                    // Preferences are cleared before LoginActivity starts, and finish() takes this
                    // screen off the back stack.
                    pref.clearPreferences()
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                })
            .show()
    }

    companion object {
        @JvmStatic
        fun open(context: Context, argumentQueue: QueueStatusArgument) {
            val intent = Intent(context, ContainerContentActivity::class.java)
            // The key must match the one onCreate reads.
            intent.putExtra("queue_status_argument", argumentQueue)
            context.startActivity(intent)
        }
    }
}
