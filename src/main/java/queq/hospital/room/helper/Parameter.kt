/*
 * Parses a settings string at construction and saves each recognised setting through
 * PreferencesManager. Each comma-separated entry is split at ':' and its name is matched in the
 * when block. Unknown names, and entries with no ':' after their first character, change nothing.
 * "scan_qrcode" and "scan_qr" both set the same QR-code setting.
 */
package queq.hospital.room.helper

import android.content.Context

class Parameter(para_value:String,context:Context) {
    var pref:PreferencesManager= PreferencesManager(context)
    init {
            // para_value holds comma separated "name:value" pairs
            if(para_value!=""){
                // Trim applies only to the whole string, so in "a:1, b:2" the second name is " b",
                // which matches no case.
                var fields=para_value.trim().split(',')
                for(f in fields) {
                    var field_name: String = ""
                    var field_value: String = ""
                    // A ':' at position 0 also fails this test, and only the text up to a second
                    // ':' is kept, so "a:b:c" gives the value "b".
                    if (f.indexOf(':')>0) {
                        val fs= f.split(':')
                        field_name=fs[0]
                        field_value=fs[1]
                    }
                    when(field_name) {
                        "teller_app_type"->pref.setTellerAppType(field_value)
                        "scan_qrcode"->pref.setScanQRCode(convertBoolean(field_value))
                        "come_back"->pref.setComeBack(convertBoolean(field_value))
                        "write_log"->pref.setWriteLog(convertBoolean(field_value))
                        "room_info"->pref.setRoomInfo(field_value)
                        "call_multi_queue"->pref.setCallMultiQueue(convertBoolean(field_value))
                        "transfer_comment"->pref.setTransferComment(field_value)
                        "lang_code"->pref.setLanguage(field_value)
                        "no_room_queue"->pref.setNoRoomQueue(convertBoolean(field_value))
                        "only_indepartment"->pref.setOnlyInDepartment(field_value)
                        "scan_qr"->pref.setScanQRCode(convertBoolean(field_value))
                        "no_room_queue_no_booking_queue"->pref.setNoRoomNoBooking(convertBoolean(field_value))
                    }
                }
            }

    }
    /**
     * The match is exact and case-sensitive: "True" or "1" gives false.
     */
    private fun convertBoolean(value:String):Boolean{
        if(value.equals("true"))
            return true
        else
            return false
    }
}
