/*
 * Replaces a Button's font with one of four asset font files picked from its style bits, then
 * tightens line spacing by 5dp on newer API levels. The constructors that take attributes run the
 * private font routine once during construction. The context-only constructor leaves the platform
 * font in place. The style is read from two places together: the typeface the super constructor
 * already set, and the XML textStyle attribute.
 */
package queq.hospital.room.customview.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.widget.Button

class ButtonCustomRSU : Button{

    constructor(context: Context) : super(context){

    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        setTypeface(attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        setTypeface(attrs)
    }

    private fun setTypeface(attrs: AttributeSet?){

        // Only layout previews below Lollipop skip the font load; on later versions the preview
        // also reads asset fonts.
        if(isInEditMode && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }

        var typefaceValue = 0

        if(attrs != null){
            val attrsArray = intArrayOf(android.R.attr.textStyle)
            val array = context.obtainStyledAttributes(attrs, attrsArray)
            typefaceValue = array.getInt(0,0)
            array.recycle()
        }

        val typeface = typeface?.style

        // Bold-italic is tested first because its value 3 also contains the italic bit 2 and the
        // bold bit 1. For example, XML textStyle bold (1) with a non-null current style 0 fails
        // the first two tests and picks RSU_BOLD. A null current typeface sends every case to the
        // regular file.
        val fontFile:String = when{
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
        val customTypeface = Typeface.createFromAsset(context.assets, fontFile)
        setTypeface(customTypeface)

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            setLineSpacing(getPixelFromDp(context, -5f), 1f)
        }
    }
    /**
     * Converts dp to pixels with the factor densityDpi/160; at 320 dpi, -5dp becomes -10px.
     */
    fun getPixelFromDp(context: Context,dp: Float):Float {
        return dp * (context.resources.displayMetrics.densityDpi / 160f)
    }
}
