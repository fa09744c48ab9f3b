/*
 * Maps three fixed Thai status strings to string resources read through the given context; any
 * other input returns an empty string.
 */
package queq.hospital.room

import android.content.Context

fun checkString(string: String, context : Context) : String{
    return when(string){
        "ชั่วคราว"-> context.resources.getString(R.string.text_send_queue_from_other_room)
        "แพทย์ไม่อยู่"-> context.resources.getString(R.string.text_logout)
        "คิวเต็ม"-> context.resources.getString(R.string.text_not_found_command)
        else->""
    }
}
