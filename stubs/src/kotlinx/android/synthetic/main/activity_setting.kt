// Stands in for the Kotlin Android Extensions synthetic properties of layout activity_setting.
package kotlinx.android.synthetic.main.activity_setting

import android.app.Activity
import android.widget.TextView
import queq.hospital.room.R
import queq.hospital.room.customlayout.HeaderLayout

/**
 * Looks views up each time; Kotlin Android Extensions caches them per Activity.
 */
val Activity.layoutHeaderSetting: HeaderLayout get() = findViewById(R.id.layoutHeaderSetting)
val Activity.txtUsername: TextView get() = findViewById(R.id.txtUsername)
val Activity.txtVersion: TextView get() = findViewById(R.id.txtVersion)
val Activity.txtMultiCall: TextView get() = findViewById(R.id.txtMultiCall)
val Activity.call_queue: TextView get() = findViewById(R.id.call_queue)
val Activity.txtSelectRoomInfo: TextView get() = findViewById(R.id.txtSelectRoomInfo)
val Activity.txtComeBack: TextView get() = findViewById(R.id.txtComeBack)
val Activity.text_sort_queue: TextView get() = findViewById(R.id.text_sort_queue)
