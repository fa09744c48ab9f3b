package queq.hospital.room.customview.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class TextViewCustomRSU : AppCompatTextView{

    constructor(context: Context) : super(context){
        setTypeface()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        setTypeface(attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        setTypeface(attrs)
    }

    private fun setTypeface(attrs: AttributeSet?){

        // In the layout editor, font loading is skipped only below Lollipop.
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
        // Order matters: testing italic before bold-italic would let value 3 match the italic test
        // (3 and 2 is 2) and load RSU_Light.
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
        val customTypeface = Typeface.createFromAsset(context.assets,fontFile)
        setTypeface(customTypeface)

        // The comparison is strictly above KitKat, so KitKat itself keeps the default spacing.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            setLineSpacing(getPixelFromDp(context, -5f), 1f)
        }
    }

    /**
     * Used by the context-only constructor, where there is no AttributeSet to read.
     */
    private fun setTypeface(){

        if(isInEditMode && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }

        val typeface = typeface?.style
        // Without XML, the bits come from the current typeface alone; a null typeface or style 0
        // gives RSU_Regular.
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

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            setLineSpacing(getPixelFromDp(context, -5f), 1f)
        }
    }
    /**
     * At 160 dpi the factor is 1, so -5dp stays -5px.
     */
    fun getPixelFromDp(context: Context,dp: Float):Float {
        return dp * (context.resources.displayMetrics.densityDpi / 160f)
    }




}
