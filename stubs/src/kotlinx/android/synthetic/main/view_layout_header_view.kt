// Stands in for the Kotlin Android Extensions synthetic properties of layout view_layout_header.
package kotlinx.android.synthetic.main.view_layout_header.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import queq.hospital.room.R

val View.textAppName: TextView get() = findViewById(R.id.textAppName)
val View.textHospitalLocation: TextView get() = findViewById(R.id.textHospitalLocation)
val View.textVersion: TextView get() = findViewById(R.id.textVersion)
val View.tvBattery: TextView get() = findViewById(R.id.tvBattery)
val View.statusInternet: ImageView get() = findViewById(R.id.statusInternet)
