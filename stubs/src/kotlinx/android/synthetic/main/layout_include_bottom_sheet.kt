// Stands in for the Kotlin Android Extensions synthetic properties of layout layout_include_bottom_sheet.
package kotlinx.android.synthetic.main.layout_include_bottom_sheet

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import queq.hospital.room.R
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.customview.widget.ButtonCustomRSU

/**
 * In this stub, requireView throws when the Fragment has no view; Kotlin Android Extensions
 * returns null.
 */
val Fragment.headerSort: HeaderLayout get() = requireView().findViewById(R.id.headerSort)
val Fragment.ibtBack: ImageView get() = requireView().findViewById(R.id.ibtBack)
val Fragment.textSortQueue: TextView get() = requireView().findViewById(R.id.textSortQueue)
val Fragment.mRecyclerDragItem: RecyclerView get() = requireView().findViewById(R.id.mRecyclerDragItem)
val Fragment.mCancelOrderItem: ButtonCustomRSU get() = requireView().findViewById(R.id.mCancelOrderItem)
val Fragment.mSaveOrderItem: Button get() = requireView().findViewById(R.id.mSaveOrderItem)
