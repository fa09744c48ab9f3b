/*
 * Gives a ToggleButton the shared asset-font selection and 5dp tighter line spacing. Each of its
 * four constructors applies a font. The three that take attributes merge the XML textStyle with
 * the current typeface style; the context-only one uses the current style alone. Font choice,
 * asset load and spacing run once at construction, since the routine is private and only
 * constructors call it.
 */
package queq.hospital.room.customview.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.ToggleButton

class ToggleButtonCustomRSU:ToggleButton {

    var onCheckChangeLister : CompoundButton.OnCheckedChangeListener? = null

    /**
     * Passes defStyleRes through to the four-argument super constructor.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int,defStyleRes: Int) : super(context, attrs, defStyleAttr,defStyleRes){
        setTypeface(attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        setTypeface(attrs)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        setTypeface(attrs)
    }
    constructor(context: Context) : super(context){
        setTypeface()
    }

    private fun setTypeface(attrs: AttributeSet?){

        if(isInEditMode && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }

        var typefaceValue = 0

        // With no attributes, typefaceValue stays 0, so only the current typeface's bits decide.
        if(attrs != null){
            val attrsArray = intArrayOf(android.R.attr.textStyle)
            val array = context.obtainStyledAttributes(attrs, attrsArray)
            typefaceValue = array.getInt(0,0)
            array.recycle()
        }

        val typeface = typeface?.style
        // Example: current style italic (2) with XML bold (1). The first test fails on both
        // sources, and the second passes on the typeface bit, so it picks RSU_Light rather than a
        // bold face.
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
        // Replaces the typeface the super constructor set.
        val customTypeface = Typeface.createFromAsset(context.assets,fontFile)
        setTypeface(customTypeface)

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            setLineSpacing(getPixelFromDp(context, -5f), 1f)
        }
    }
    /**
     * Uses the density factor densityDpi/160; at 320 dpi, -5dp gives -10px.
     */
    fun getPixelFromDp(context: Context,dp: Float):Float {
        return dp * (context.resources.displayMetrics.densityDpi / 160f)
    }

    /**
     * Called only by the context-only constructor.
     */
    private fun setTypeface(){

        if(isInEditMode && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }

        val typeface = typeface?.style
        // Uses the same priority as the attribute version: bold-italic comes first because 3 also
        // passes the italic and bold masks.
        val fontFile:String = when{
            ((typeface != null) && ((typeface and Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC)) -> {
                "THSarabun-BoldItalic.ttf"
            }
            ((typeface != null) && ((typeface and Typeface.ITALIC) == Typeface.ITALIC)) -> {
                "fonts/RSU_Light.ttf"
            }
            ((typeface != null) && ((typeface and Typeface.BOLD) == Typeface.BOLD)) -> {
                "fonts/RSU_BOLD.ttf"
            }
            else -> {
                "fonts/RSU_Regular.ttf"
            }
        }

        val customTypeface = Typeface.createFromAsset(context.assets,fontFile)
        setTypeface(customTypeface)

        // Same spacing step as the attribute version, applied only above KitKat.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            setLineSpacing(getPixelFromDp(context, -5f), 1f)
        }
    }


}
