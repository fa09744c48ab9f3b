/*
 * Maps an integer queue status code to a display label and color from the app's string and color
 * resources, resolved through the context passed in at construction. Setting statusID fills both
 * values. Setting patientType overwrites only the label and only for types 1 to 6, so whichever
 * setter runs last decides the text. Callers set one or both properties and then read
 * displayText() and displayColor(), which just return the shared fields.
 */
package queq.hospital.room.helper

import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import queq.hospital.room.R

@Suppress("DEPRECATION")
class QueueStatus(private var context: Context) : Activity() {
    /**
     * Stays empty until statusID is set or patientType is set to 1 to 6.
     */
    private var mDisplayText = ""
    /**
     * Uses the same fallback color as unrecognised status codes. It is looked up at construction,
     * so the context must already be able to resolve resources.
     */
    private var mDisplayColor = ContextCompat.getColor(context, R.color.status_color_00)

    fun displayText(): String {
        return mDisplayText
    }

    fun displayColor(): Int {
        return mDisplayColor
    }

    /**
     * Only assignment runs the setter, so the default 0 leaves text and color at their initial
     * values until the code is first assigned.
     */
    var statusID: Int = 0
        set(statusID) {
            field = statusID
            // Codes 0, 1 and 91 each have their own color. Codes 2 to 19 and 90 share
            // status_color_90, and 92 to 95 share status_color_92. Each of these codes has its own
            // label.
            when (statusID) {
                0 -> {
                    mDisplayText = context.getString(R.string.status_text_0)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_0)
                }
                1 -> {
                    mDisplayText = context.getString(R.string.status_text_1)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_1)
                }
                2 -> {
                    mDisplayText = context.getString(R.string.status_text_2)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                3 -> {
                    mDisplayText = context.getString(R.string.status_text_3)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                4 -> {
                    mDisplayText = context.getString(R.string.status_text_4)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                5 -> {
                    mDisplayText = context.getString(R.string.status_text_5)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                6 -> {
                    mDisplayText = context.getString(R.string.status_text_6)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                7 -> {
                    mDisplayText = context.getString(R.string.status_text_7)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                8 -> {
                    mDisplayText = context.getString(R.string.status_text_8)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                9 -> {
                    mDisplayText = context.getString(R.string.status_text_9)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                10 -> {
                    mDisplayText = context.getString(R.string.status_text_10)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                11 -> {
                    mDisplayText = context.getString(R.string.status_text_11)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                12 -> {
                    mDisplayText = context.getString(R.string.status_text_12)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                13 -> {
                    mDisplayText = context.getString(R.string.status_text_13)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                14 -> {
                    mDisplayText = context.getString(R.string.status_text_14)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                15 -> {
                    mDisplayText = context.getString(R.string.status_text_15)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                16 -> {
                    mDisplayText = context.getString(R.string.status_text_16)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                17 -> {
                    mDisplayText = context.getString(R.string.status_text_17)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                18 -> {
                    mDisplayText = context.getString(R.string.status_text_18)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                19 -> {
                    mDisplayText = context.getString(R.string.status_text_19)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                90 -> {
                    mDisplayText = context.getString(R.string.status_text_90)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_90)
                }
                91 -> {
                    mDisplayText = context.getString(R.string.status_text_91)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_91)
                }
                92 -> {
                    mDisplayText = context.getString(R.string.status_text_92)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_92)
                }
                93 -> {
                    mDisplayText = context.getString(R.string.status_text_93)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_92)
                }
                94 -> {
                    mDisplayText = context.getString(R.string.status_text_94)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_92)
                }
                95 -> {
                    mDisplayText = context.getString(R.string.status_text_95)
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_92)
                }
                else -> {
                    // Any other code shows its own digits with the fallback color, so 42 displays
                    // "42" in status_color_00.
                    mDisplayText = statusID.toString()
                    mDisplayColor = ContextCompat.getColor(context, R.color.status_color_00)
                }
            }
        }

    var patientType: Int = 0
        set(patientType) {
            field = patientType
            // Types outside 1 to 6 change nothing, and the color is never touched here. For
            // example, statusID = 1 then patientType = 3 gives the patientType3 label with
            // status_color_1.
            when (patientType) {
                1 -> mDisplayText = context.getString(R.string.patientType1)
                2 -> mDisplayText = context.getString(R.string.patientType2)
                3 -> mDisplayText = context.getString(R.string.patientType3)
                4 -> mDisplayText = context.getString(R.string.patientType4)
                5 -> mDisplayText = context.getString(R.string.patientType5)
                6 -> mDisplayText = context.getString(R.string.patientType6)
            }
        }
}
