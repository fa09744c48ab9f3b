// Stands in for the Kotlin Android Extensions synthetic properties of layout activity_login.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import queq.hospital.room.R
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.customview.widget.ButtonCustomRSU
import queq.hospital.room.customview.widget.EditTextCustomRSU

/**
 * Looks views up on every access; Kotlin Android Extensions caches them per Activity instead.
 */
val Activity.layoutHeaderLogin: HeaderLayout get() = findViewById(R.id.layoutHeaderLogin)
val Activity.ivLogoQueue: ImageView get() = findViewById(R.id.ivLogoQueue)
val Activity.appName: TextView get() = findViewById(R.id.appName)
val Activity.txtSignIn: TextView get() = findViewById(R.id.txtSignIn)
val Activity.etUsername: EditTextCustomRSU get() = findViewById(R.id.etUsername)
val Activity.etPassword: EditTextCustomRSU get() = findViewById(R.id.etPassword)
val Activity.etToken: EditTextCustomRSU get() = findViewById(R.id.etToken)
val Activity.btLogin: ButtonCustomRSU get() = findViewById(R.id.btLogin)
val Activity.lineLanguage: LinearLayout get() = findViewById(R.id.lineLanguage)
val Activity.langLogin: TextView get() = findViewById(R.id.langLogin)
