// Stands in for the Kotlin Android Extensions synthetic properties of layout layout_include_bottom_sheet.
package kotlinx.android.synthetic.main.layout_include_bottom_sheet.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import queq.hospital.room.R
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.customview.widget.ButtonCustomRSU

val View.headerSort: HeaderLayout get() = findViewById(R.id.headerSort)
val View.ibtBack: ImageView get() = findViewById(R.id.ibtBack)
val View.textSortQueue: TextView get() = findViewById(R.id.textSortQueue)
val View.mRecyclerDragItem: RecyclerView get() = findViewById(R.id.mRecyclerDragItem)
val View.mCancelOrderItem: ButtonCustomRSU get() = findViewById(R.id.mCancelOrderItem)
val View.mSaveOrderItem: Button get() = findViewById(R.id.mSaveOrderItem)
