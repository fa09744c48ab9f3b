/*
 * Groups a mutable list of StationData under an r_id and s_id pair.
 */
package queq.hospital.room.datamodel

data class ModelStation(
    var r_id: Int,
    var s_id: Int,
    var station: MutableList<StationData>
)
