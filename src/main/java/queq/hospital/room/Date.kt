/*
 * Turns a month number given as text into a short month label, in Thai when GlobalVar.langCode is
 * "th" and in English otherwise.
 */
package queq.hospital.room

/**
 * The input must be an unpadded "1" to "12": "9" gives "Sep." in English, while "09" or "13" falls
 * to else and yields December.
 */
fun checkDate(month: String): String {
    // The starting value is always overwritten, because both branches end in an else.
    var month_after = "Dec."
    if (GlobalVar.langCode == "th") {
        when (month) {
            "1" -> month_after = "ม.ค."
            "2" -> month_after = "ก.พ."
            "3" -> month_after = "มี.ค."
            "4" -> month_after = "เม.ย."
            "5" -> month_after = "พ.ค."
            "6" -> month_after = "มิ.ย."
            "7" -> month_after = "ก.ค."
            "8" -> month_after = "ส.ค."
            "9" -> month_after = "ก.ย."
            "10" -> month_after = "ต.ค."
            "11" -> month_after = "พ.ย."
            "12" -> month_after = "ธ.ค."
            else -> month_after = "ธ.ค."
        }
    } else {
        // The English names apply to any language code other than exactly "th", so "TH" gets them
        // too.
        when (month) {
            "1" -> month_after = "Jan."
            "2" -> month_after = "Feb."
            "3" -> month_after = "Mar."
            "4" -> month_after = "Apr."
            "5" -> month_after = "May"
            "6" -> month_after = "Jun."
            "7" -> month_after = "Jul."
            "8" -> month_after = "Aug."
            "9" -> month_after = "Sep."
            "10" -> month_after = "Oct."
            "11" -> month_after = "Nov."
            "12" -> month_after = "Dec."
            else -> month_after = "Dec."
        }
    }

    return  month_after

}
