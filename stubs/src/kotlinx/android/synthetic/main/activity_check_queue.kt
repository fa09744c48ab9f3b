// Stands in for the Kotlin Android Extensions synthetic properties of layout activity_check_queue.
package kotlinx.android.synthetic.main.activity_check_queue

import android.app.Activity
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import queq.hospital.room.R
import queq.hospital.room.customlayout.HeaderLayout

/**
 * Each access runs findViewById again, unlike Kotlin Android Extensions, which caches each view in
 * the Activity after first lookup.
 */
val Activity.headerLayout: HeaderLayout get() = findViewById(R.id.headerLayout)
val Activity.ibtBack: ImageButton get() = findViewById(R.id.ibtBack)
val Activity.textQueue: TextView get() = findViewById(R.id.textQueue)
val Activity.buttonScanQueue: LinearLayout get() = findViewById(R.id.buttonScanQueue)
val Activity.textScanQueue: TextView get() = findViewById(R.id.textScanQueue)
val Activity.searchBox: EditText get() = findViewById(R.id.searchBox)
val Activity.rgQueueStatus: RadioGroup get() = findViewById(R.id.rgQueueStatus)
val Activity.rdAll: RadioButton get() = findViewById(R.id.rdAll)
val Activity.rdWait: RadioButton get() = findViewById(R.id.rdWait)
val Activity.rdSendQueue: RadioButton get() = findViewById(R.id.rdSendQueue)
val Activity.rdClose: RadioButton get() = findViewById(R.id.rdClose)
val Activity.refreshCheckQueue: SwipeRefreshLayout get() = findViewById(R.id.refreshCheckQueue)
val Activity.recyclerQueue: RecyclerView get() = findViewById(R.id.recyclerQueue)
