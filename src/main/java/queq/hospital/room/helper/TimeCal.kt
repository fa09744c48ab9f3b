/*
 * Turns a start timestamp into elapsed time up to now, formatted as hours and minutes.
 */
package queq.hospital.room.helper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class TimeCal {


    fun getDiffTime(startTime: String): String {
        val curTime = Calendar.getInstance().time
        // Start times must match this pattern or the time-only form HH:mm:ss, otherwise parsing
        // fails.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        try {
            val trimmed = startTime.trim { it <= ' ' }
            val curDate: Date
            // a time without a date is taken as today
            if(trimmed.indexOf(' ') < 0){
                val curDateStr = dateFormat.format(Date())
                // The first ten characters of the formatted date are yyyy-MM-dd.
                val ymd = curDateStr.substring(0, 10)
                val dateTime = "$ymd $trimmed"
                curDate = dateFormat.parse(dateTime)
            }else {
                curDate = dateFormat.parse(trimmed)
            }
            // getting diff in long from both dates in ms(millisecond)
            val different = curTime.time - curDate.time

            val secondsInMilli: Long = 1000
            val minutesInMilli = secondsInMilli * 60
            val hoursInMilli = minutesInMilli * 60

            // total minutes, hours of the day and remaining minutes from ms
            val minute = different / secondsInMilli / 60
            // Whole days are dropped by the modulo and seconds by integer division. Example: 26 h
            // 5 min gives minute = 1565, hour = 2, min = 5, so the result is "2 hrs 5 mins".
            val hour = different / hoursInMilli % 24
            val min = different / minutesInMilli % 60

           // Under an hour only minutes show, so 45 minutes gives "45 mins".
           return if(minute >= 60) {
                String.format("%s hrs %s mins", hour, min)
            }else{
                String.format("%s mins", min)
            }


        } catch (e: ParseException) {
            e.printStackTrace()
            // An unparseable start time yields an empty string.
            return ""
        }
    }
}
