/*
 * Customizes an AppCompat edit text with the same style-driven asset-font pick and negative line
 * spacing as the other widgets. Construction from XML applies the font, while the context-only
 * constructor just stores the context. The font choice combines the current typeface style with
 * the XML textStyle and checks the most specific style first.
 */
package queq.hospital.room.customview.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

class SearchTextbox : AppCompatEditText {
    /**
     * Set in every constructor before setTypeface runs, though setTypeface reads getContext().
     */
    internal var context: Context

    constructor(context: Context) : super(context) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        this.context = context
        setTypeface(attrs)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
        setTypeface(attrs)
    }

    private fun setTypeface(attrs: AttributeSet?) {

        if (isInEditMode && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }

        var typefaceValue = 0

        if (attrs != null) {
            val attrsArray = intArrayOf(android.R.attr.textStyle)
            val array = getContext().obtainStyledAttributes(attrs, attrsArray)
            typefaceValue = array.getInt(0, 0)
            array.recycle()
        }

        // getTypeface() returns the typeface the super constructor already set from XML; null here
        // forces the regular file.
        val typeface = getTypeface()?.style
        val fontFile: String = when {
            (typeface != null) && (((typeface and Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC) || ((typefaceValue and Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC)) -> {
                "THSarabun-BoldItalic.ttf"
            }
            (typeface != null) && (((typeface and Typeface.ITALIC) == Typeface.ITALIC) || ((typefaceValue and Typeface.ITALIC) == Typeface.ITALIC)) -> {
                "fonts/RSU_Light.ttf"
            }
            (typeface != null) && (((typeface and Typeface.BOLD) == Typeface.BOLD) || ((typefaceValue and Typeface.BOLD) == Typeface.BOLD)) -> {
                "fonts/RSU_BOLD.ttf"
            }
            else -> {
                "fonts/RSU_Regular.ttf"
            }
        }

        val customTypeface = Typeface.createFromAsset(getContext().assets, fontFile)
        setTypeface(customTypeface)

        // Applies on KitKat and later; at 480 dpi the added spacing is -15px.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setLineSpacing(getPixelFromDp(getContext(), -5f), 1f)
        }
    }

    /**
     * Returns a Float without rounding; for example, -5dp at 213 dpi gives about -6.66px.
     */
    fun getPixelFromDp(context: Context,dp: Float):Float {
        return dp * (context.resources.displayMetrics.densityDpi / 160f)
    }
}
