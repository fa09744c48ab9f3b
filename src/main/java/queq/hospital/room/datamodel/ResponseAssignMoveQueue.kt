/*
 * Extends ResponseReturn with a nullable queue_id, defaulting to 0.
 */
package queq.hospital.room.datamodel

import com.google.gson.annotations.SerializedName

import queq.hospital.room.dataresponse.ResponseReturn

data class ResponseAssignMoveQueue(
    @SerializedName("queue_id")
    var queue_id: Int ?= 0,

) : ResponseReturn()
