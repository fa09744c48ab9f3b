// Stands in for the Kotlin Android Extensions synthetic properties of layout view_dialog_history2.
package kotlinx.android.synthetic.main.view_dialog_history2

import android.app.Activity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import queq.hospital.room.R

/**
 * Looks views up each access; Kotlin Android Extensions caches them per Activity.
 */
val Activity.tvQueueNumber: TextView get() = findViewById(R.id.tvQueueNumber)
val Activity.btClose2: ImageButton get() = findViewById(R.id.btClose2)
val Activity.textTime: TextView get() = findViewById(R.id.textTime)
val Activity.tvQueueTimeOut: TextView get() = findViewById(R.id.tvQueueTimeOut)
val Activity.layoutHistory: LinearLayout get() = findViewById(R.id.layoutHistory)
val Activity.recyclerHistory: RecyclerView get() = findViewById(R.id.recyclerHistory)
