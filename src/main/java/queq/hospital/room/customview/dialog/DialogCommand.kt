/*
 * Shows a full-width dialog where the user types a text command. On confirm, the command is
 * matched against fixed phrases and then writes a preference, offers a restart into QueueActivity,
 * or reports back through one string callback. onCreate must run before any click, because it
 * loads the language strings into string and wires both buttons. Call setDialogDismissListener
 * before confirming so that "success" or "login" reaches the caller. Unknown commands or values
 * show a localized toast, and the dialog closes after either button whatever the outcome.
 */
package queq.hospital.room.customview.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import kotlinx.android.synthetic.main.activity_dialog_command.*
import kotlin.properties.Delegates
import queq.hospital.room.R
import queq.hospital.room.activity.QueueActivity
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.material
import timber.log.Timber

class DialogCommand(var activity: Activity) : Dialog(activity), View.OnClickListener {
    private val pref: PreferencesManager by lazy { PreferencesManager(context) }
    /**
     * Delegates.notNull throws if this is read before onCreate assigns it, so setCommand only
     * works once the dialog has been created.
     */
    private var string: DataConfigLanguage by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_dialog_command)
        string = context.getDataConfigLanguage()

        bt_confirm.material(10)
        bt_back.material(10)

        // The transparent decor background lets the layout's own background show, and MATCH_PARENT
        // on the next line stretches the dialog to full width.
        window?.decorView!!.setBackgroundResource(android.R.color.transparent)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The back key and outside taps do not close the dialog, so only bt_back or bt_confirm
        // dismiss it.
        setCancelable(false)

        et_command.hint = string.setting_page.txt_command_dialog
        bt_confirm.text = string.setting_page.txt_submit_command

        bt_back!!.setOnClickListener(this)
        bt_confirm!!.setOnClickListener(this)
    }

    /**
     * Receives "success" after a preference is written or "login" for the re-login command; while
     * it is null, results are dropped silently.
     */
    private var dialogListener: ((string : String) -> Unit)? = null

    fun setDialogDismissListener(dialogCommandListener: (string : String) -> Unit) {
        this.dialogListener = dialogCommandListener
    }

    /**
     * Branches are tried in order with contains, so the first match wins and text around the
     * phrase stays in the value. For example, "please set call queue true" leaves "please  true"
     * after replace and trim, which fails the value check and shows the toast. The first four
     * phrases are case-sensitive; from "set scan qrCode" on, matching and removal ignore case.
     */
    private fun setCommand(command: String) {
        when {
            command.contains("set format queue") -> {
                var value = command.replace("set format queue", "")
                value = value.trim()
                // Only "room" acts here; any other value gives no toast and no callback.
                when (value) {
                    "room" -> {
                        val builder = AlertDialog.Builder(context)
                        builder.setMessage(this.string.setting_page.txt_command_success)
                        // Pressing OK starts QueueActivity and finishes the host activity; this
                        // branch writes no preference.
                        builder.setPositiveButton(this.string.main_page.txt_ok) { _, _ ->
                            val intent = Intent(activity, QueueActivity::class.java)
                            activity.startActivity(intent)
                            activity.overridePendingTransition(R.anim.pull_in_bottom, R.anim.push_out_nonanim)
                            activity.finish()
                        }
                        builder.show()
                    }
                    else -> {
                    }
                }
            }
            command.contains("set queue continued") -> {
                var value = command.replace("set queue continued", "")
                value = value.trim()
                // The exact check keeps a value such as "yes" from reaching toBoolean, which would
                // turn it into false.
                if (value == "true" || value == "false") {
                    pref.callMultiQueue = value.toBoolean()
                    dialogListener?.invoke("success")
                } else {
                    Toast.makeText(activity, this.string.setting_page.txt_not_found_setting, Toast.LENGTH_LONG).show()
                }

            }
            command.contains("set call queue") -> {
                var value = command.replace("set call queue", "")
                value = value.trim()
                // The preference stores the inverse: calling enabled means noRoomQueue is false
                when (value) {
                    "true" -> {
                        pref.noRoomQueue = false
                        dialogListener?.invoke("success")
                        Timber.d("SET_CALL_QUEUE true : ${pref.noRoomQueue}")
                    }
                    "false" -> {
                        pref.noRoomQueue = true
                        dialogListener?.invoke("success")
                        Timber.d("SET_CALL_QUEUE false : ${pref.noRoomQueue}")
                    }
                    else -> {
                        Toast.makeText(activity, this.string.setting_page.txt_not_found_setting, Toast.LENGTH_LONG).show()
                    }
                }

            }
            command.contains("set write logs") -> {
                var value = command.replace("set write logs", "")
                value = value.trim()
                if (value == "true" || value == "false") {
                    pref.writeLog = value.toBoolean()
                    dialogListener?.invoke("success")
                } else {
                    Toast.makeText(activity, this.string.setting_page.txt_not_found_setting, Toast.LENGTH_LONG).show()
                }
            }
            // The phrase lowercases to "set scan qrcode". For example, "SET SCAN QRCODE true"
            // lowercased contains it, the case-insensitive replace leaves " true", and the trim
            // gives "true".
            command.toLowerCase().contains("set scan qrCode".toLowerCase()) -> {
                var value = command.replace("set scan qrCode".toLowerCase(), "", ignoreCase = true)
                value = value.trim()
                if (value == "true" || value == "false") {
                    pref.scanQRCode = value.toBoolean()
                    dialogListener?.invoke("success")
                } else {
                    Toast.makeText(activity, this.string.setting_page.txt_not_found_setting, Toast.LENGTH_LONG).show()
                }
            }
            command.toLowerCase().contains("set room info".toLowerCase()) -> {
                var value = command.replace("set room info".toLowerCase(), "", ignoreCase = true)
                value = value.trim()
                // Only the phrase is matched without case; the value itself must be exactly "room"
                // or "all", so "ROOM" is rejected.
                if (value == "room" || value == "all") {
                    pref.roomInfo = value
                    dialogListener?.invoke("success")
                } else {
                    Toast.makeText(activity, this.string.setting_page.txt_not_found_setting, Toast.LENGTH_LONG).show()
                }
            }
            command.toLowerCase().contains("set come back".toLowerCase()) -> {
                var value = command.replace("set come back".toLowerCase(), "", ignoreCase = true)
                value = value.trim()
                if (value == "true" || value == "false") {
                    pref.comeBack = value.toBoolean()
                    dialogListener?.invoke("success")
                } else {
                    Toast.makeText(activity, this.string.setting_page.txt_not_found_setting, Toast.LENGTH_LONG).show()
                }
            }
            // "re login" takes no value and only tells the caller; a command that also contains an
            // earlier phrase takes that earlier branch instead.
            command.toLowerCase().contains("re login".toLowerCase()) -> {
                dialogListener?.invoke("login")
            }
            else -> {
                Toast.makeText(activity, this.string.setting_page.txt_not_found_setting, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == bt_back) {
            dismiss()
        } else if (v == bt_confirm) {
            setCommand(et_command?.text.toString())
            // Dismiss runs right after setCommand, while the AlertDialog from the "room" branch is
            // its own dialog and stays on screen.
            dismiss()
        }
    }

}
