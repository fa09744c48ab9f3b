// Stands in for the Kotlin Android Extensions synthetic properties of layout bottom_sheet_language.
package kotlinx.android.synthetic.main.bottom_sheet_language.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import queq.hospital.room.R

val View.txtHeadLang: TextView get() = findViewById(R.id.txtHeadLang)
val View.closeLang: ImageView get() = findViewById(R.id.closeLang)
val View.recyclerLanguageLogin: RecyclerView get() = findViewById(R.id.recyclerLanguageLogin)
