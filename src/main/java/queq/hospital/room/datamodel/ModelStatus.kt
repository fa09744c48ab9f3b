/*
 * Groups a mutable list of StatusData under an r_id and s_id pair.
 */
package queq.hospital.room.datamodel

data class ModelStatus(
    var r_id: Int,
    var s_id: Int,
    var status: MutableList<StatusData>
)
