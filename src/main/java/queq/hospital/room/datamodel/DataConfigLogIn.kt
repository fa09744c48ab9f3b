/*
 * Holds the login page's strings as Serializable fields, each defaulting to an empty string, so a
 * caller can set any subset by name.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

data class DataConfigLogIn (
    var txt_user_name : String? = "",
    var txt_password : String? = "",
    var txt_station_code : String? = "",
    var txt_login : String? = "",
    var txt_header_login : String? = "",
    var txt_invalid_login : String? = "",
    var txt_invalid_input : String? = "",
    var txt_user_not_allow : String? = "",
    var txt_not_found_command : String? = "",
    var txt_account_not_setup : String? = "",
    var txt_select_server : String? = "",
    var edt_server : String? = "",
    var btn_submit_server : String? = "",
    var txt_choose_language : String? = ""
) : Serializable
