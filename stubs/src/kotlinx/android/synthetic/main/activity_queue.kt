// Stands in for the Kotlin Android Extensions synthetic properties of layout activity_queue.
package kotlinx.android.synthetic.main.activity_queue

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import queq.hospital.room.R
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.customlayout.WaitingQueueLayout

/**
 * Every property here calls findViewById on each access, whereas Kotlin Android Extensions keeps a
 * per-Activity cache of views already found.
 */
val Activity.snackQueue: CoordinatorLayout get() = findViewById(R.id.snackQueue)
val Activity.layoutHeader: HeaderLayout get() = findViewById(R.id.layoutHeader)
val Activity.ivLogo: ImageView get() = findViewById(R.id.ivLogo)
val Activity.layoutQR: LinearLayout get() = findViewById(R.id.layoutQR)
val Activity.btQRCode: LinearLayout get() = findViewById(R.id.btQRCode)
val Activity.text_scan_queue: TextView get() = findViewById(R.id.text_scan_queue)
val Activity.counterClick: LinearLayout get() = findViewById(R.id.counterClick)
val Activity.textRoom: TextView get() = findViewById(R.id.textRoom)
val Activity.checkQueueClick: LinearLayout get() = findViewById(R.id.checkQueueClick)
val Activity.textCheckQueue: TextView get() = findViewById(R.id.textCheckQueue)
val Activity.refreshClick: LinearLayout get() = findViewById(R.id.refreshClick)
val Activity.textRefresh: TextView get() = findViewById(R.id.textRefresh)
val Activity.settingClick: LinearLayout get() = findViewById(R.id.settingClick)
val Activity.textSetting: TextView get() = findViewById(R.id.textSetting)
val Activity.layoutWaitingQueue: WaitingQueueLayout get() = findViewById(R.id.layoutWaitingQueue)
val Activity.etSearch: EditText get() = findViewById(R.id.etSearch)
val Activity.textQueueAllMain: TextView get() = findViewById(R.id.textQueueAllMain)
val Activity.refreshData: SwipeRefreshLayout get() = findViewById(R.id.refreshData)
val Activity.rvQueue: RecyclerView get() = findViewById(R.id.rvQueue)
