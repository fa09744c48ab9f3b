package queq.hospital.room.customview.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatRadioButton

class RadioButtonCustomRSU : AppCompatRadioButton {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        setTypeface(attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        setTypeface(attrs)
    }

    private fun setTypeface(attrs: AttributeSet?){

        if(isInEditMode && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }

        var typefaceValue = 0

        // Only textStyle is requested, so index 0 holds it, with 0 (normal) as the default. The
        // TypedArray is recycled as soon as the value is read.
        if(attrs != null){
            val attrsArray = intArrayOf(android.R.attr.textStyle)
            val array = context.obtainStyledAttributes(attrs, attrsArray)
            typefaceValue = array.getInt(0,0)
            array.recycle()
        }

        val typeface = typeface?.style
        // Example: XML bold|italic gives 3, which passes the first test and selects the
        // bold-italic file, but only while the current typeface is non-null.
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
        // The asset is loaded again for every instance; nothing here caches it.
        val customTypeface = Typeface.createFromAsset(context.assets,fontFile)
        setTypeface(customTypeface)

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            setLineSpacing(getPixelFromDp(context, -5f), 1f)
        }
    }
    /**
     * 160 dpi is the baseline where 1dp equals 1px.
     */
    fun getPixelFromDp(context: Context,dp: Float):Float {
        return dp * (context.resources.displayMetrics.densityDpi / 160f)
    }




}
