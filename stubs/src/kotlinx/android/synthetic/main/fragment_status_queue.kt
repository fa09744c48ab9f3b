// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_status_queue.
package kotlinx.android.synthetic.main.fragment_status_queue

import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import queq.hospital.room.R
import queq.hospital.room.customlayout.HeaderLayout

/**
 * In this stub, access before the Fragment has a view, or after it is destroyed, throws from
 * requireView; Kotlin Android Extensions returns null then.
 */
val Fragment.mLayoutHeader: HeaderLayout get() = requireView().findViewById(R.id.mLayoutHeader)
val Fragment.mToolbarBack: ImageView get() = requireView().findViewById(R.id.mToolbarBack)
val Fragment.mToolbarTitle: TextView get() = requireView().findViewById(R.id.mToolbarTitle)
val Fragment.mOrderingItem: LinearLayout get() = requireView().findViewById(R.id.mOrderingItem)
val Fragment.tvOrderItem: TextView get() = requireView().findViewById(R.id.tvOrderItem)
val Fragment.textQueueNumber: TextView get() = requireView().findViewById(R.id.textQueueNumber)
val Fragment.textTime: TextView get() = requireView().findViewById(R.id.textTime)
val Fragment.lineTimeOut: LinearLayout get() = requireView().findViewById(R.id.lineTimeOut)
val Fragment.textTimeOut: TextView get() = requireView().findViewById(R.id.textTimeOut)
val Fragment.textDepartment: TextView get() = requireView().findViewById(R.id.textDepartment)
val Fragment.textHN: TextView get() = requireView().findViewById(R.id.textHN)
val Fragment.textVN: TextView get() = requireView().findViewById(R.id.textVN)
val Fragment.textPleaseSelect: TextView get() = requireView().findViewById(R.id.textPleaseSelect)
val Fragment.mStatusQRecyclerView: RecyclerView get() = requireView().findViewById(R.id.mStatusQRecyclerView)
val Fragment.mButtonConfirm: Button get() = requireView().findViewById(R.id.mButtonConfirm)
