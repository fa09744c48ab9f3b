// Stands in for the Kotlin Android Extensions synthetic properties of layout activity_dialog_command.
package kotlinx.android.synthetic.main.activity_dialog_command

import android.app.Dialog
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import queq.hospital.room.R

val Dialog.et_command: EditText get() = findViewById(R.id.et_command)
val Dialog.bt_back: ImageButton get() = findViewById(R.id.bt_back)
val Dialog.bt_confirm: Button get() = findViewById(R.id.bt_confirm)
