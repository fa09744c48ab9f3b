/*
 * Each of the three view constructors ends by calling setIconTypeface, so the view always draws
 * with the icon font whether it is built in code or inflated from a layout.
 */
package queq.hospital.room

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that draws its text with the icon font from assets/fonts/fontawesome-webfont.ttf.
 */
class FontAwesome : AppCompatTextView {

    constructor(context: Context) : super(context) {
        setIconTypeface()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setIconTypeface()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setIconTypeface()
    }

    private fun setIconTypeface() {
        // A new Typeface is read from the asset file for every view constructed.
        typeface = Typeface.createFromAsset(context.assets, "fonts/fontawesome-webfont.ttf")
    }
}
