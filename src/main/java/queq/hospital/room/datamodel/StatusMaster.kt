/*
 * Adds a status id and name to the ResponseReturn fields, and is Serializable.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

import queq.hospital.room.dataresponse.ResponseReturn

class StatusMaster: ResponseReturn(), Serializable {
    var status: Int = 0
    var status_id: Int = 0
    var status_name: String = ""
}
