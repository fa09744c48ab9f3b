/*
 * Extends ResponseReturn with one queue's id, number text, status and comment, all non-null.
 */
package queq.hospital.room.datamodel

import queq.hospital.room.dataresponse.ResponseReturn

data class ResponseSemiDetailQueue(
    var queue_id: Int,
    var queue_number_text: String,
    var status: Int,
    var comment: String
) : ResponseReturn()
