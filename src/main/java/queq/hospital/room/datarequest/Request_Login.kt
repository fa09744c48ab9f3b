package queq.hospital.room.datarequest

/**
 * lang and app_version may be left empty.
 */
class Request_Login(
    var station_code: String,
    var login_name: String,
    var password: String,
    var app_id: Int,
    var lang: String = "",
    var app_version: String = ""
)
