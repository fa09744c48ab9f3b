/*
 * Extends EditText with the same asset-font selection as the other widgets here. It adds helpers
 * that cap the text length, switch the keyboard input type from a format key, and take text sizes
 * in sp. The constructors that take attributes load the font once. setFormat relies on
 * setMaxLength, which replaces the whole filter list, so either call drops any filters installed
 * earlier.
 */
package queq.hospital.room.customview.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.EditText

class EditTextCustomRSU : EditText {

    /**
     * Holds the constructor's context, although the font routine reads getContext() instead.
     */
    internal var context: Context

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle){
        this.context = context
        setTypeface(attrs)

    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        this.context = context
        setTypeface(attrs)
    }
    constructor(context: Context) : super(context){
        this.context = context
    }

    /**
    Set Text for change language
     **/
    fun setTextChangeLanguage(message:String){
        this.setText(message)
    }

    /**
    จำกัดความยาวของตัวอักษร
     **/
    fun setMaxLength(length:Int){
        // Assigning a new array discards every filter set before, including a length from an
        // earlier call.
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
    }

    /**
    จำกัดรูปแบบ
     **/
    fun setFormat(format:String){
        // Any key other than the two listed leaves the input type unchanged.
        when(format){
            "decimal" -> {
                this.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            "xxxxxxxxxxxxx" -> {
                // setRawInputType changes only the content type and leaves the rest of the view's
                // input state as it was; the length is then capped at 17 characters.
                this.setRawInputType(InputType.TYPE_CLASS_NUMBER)
                setMaxLength(17)
            }
        }
    }

    /**
     * Every size passed here is read as sp, so 14f always means 14sp.
     */
    override fun setTextSize(size: Float){
        super.setTextSize(TypedValue.COMPLEX_UNIT_SP,size)
    }


    private fun setTypeface(attrs: AttributeSet?){

        if(isInEditMode && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }

        var typefaceValue = 0

        if(attrs != null){
            val attrsArray = intArrayOf(android.R.attr.textStyle)
            val array = getContext().obtainStyledAttributes(attrs, attrsArray)
            typefaceValue = array.getInt(0,0)
            array.recycle()
        }

        val typeface = typeface?.style
        // The tests run bold-italic, then italic, then bold. Each test checks the current typeface
        // bits and the XML textStyle bits separately. So a typeface style of bold with XML italic
        // picks RSU_Light, never the bold-italic file.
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

        val customTypeface = Typeface.createFromAsset(getContext().assets,fontFile)
        setTypeface(customTypeface)

        // Here the spacing also applies on KitKat itself; -5dp at 240 dpi is -7.5px.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setLineSpacing(getPixelFromDp(getContext(), -5f), 1f)
        }
    }

    fun getPixelFromDp(context: Context,dp: Float):Float {
        return dp * (context.resources.displayMetrics.densityDpi / 160f)
    }




}
