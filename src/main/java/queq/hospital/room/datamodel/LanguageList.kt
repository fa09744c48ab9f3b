/*
 * A serializable language entry with order, hospital id, lang, id, lang_name and status. Every
 * field is nullable and defaults to zero or empty.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

data class LanguageList(var order_no:Int? = 0,
                        var hospital_id:Int?=0,
                        var lang:String?="",
                        var id:Int?=0,
                        var lang_name:String?="",
                        var status:Int?=0):Serializable
