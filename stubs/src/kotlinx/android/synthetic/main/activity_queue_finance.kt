// Stands in for the Kotlin Android Extensions synthetic properties of layout activity_queue_finance.
package kotlinx.android.synthetic.main.activity_queue_finance

import android.app.Activity
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import queq.hospital.room.R
import queq.hospital.room.customlayout.FinanceQueueLayout
import queq.hospital.room.customview.widget.ButtonCustomRSU

/**
 * No caching here; Kotlin Android Extensions caches found views per Activity.
 */
val Activity.ivLogo: ImageView get() = findViewById(R.id.ivLogo)
val Activity.btn_check_queue: ButtonCustomRSU get() = findViewById(R.id.btn_check_queue)
val Activity.logout: ImageView get() = findViewById(R.id.logout)
val Activity.layout_finance_queue: FinanceQueueLayout get() = findViewById(R.id.layout_finance_queue)
val Activity.img_call_again: ImageView get() = findViewById(R.id.img_call_again)
val Activity.layout_call_queue: ButtonCustomRSU get() = findViewById(R.id.layout_call_queue)
val Activity.layout_skip_queue: ConstraintLayout get() = findViewById(R.id.layout_skip_queue)
val Activity.layout_transfer_queue: ConstraintLayout get() = findViewById(R.id.layout_transfer_queue)
