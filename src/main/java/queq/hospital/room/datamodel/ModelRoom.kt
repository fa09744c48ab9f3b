package queq.hospital.room.datamodel

/**
 * Unlike the other models here, not Serializable. The room property is a read-only List.
 */
data class ModelRoom (
    var r_id        : Int,      // เลย id ของ room
    var s_id               : Int,      // เลย id ของ station
    var room               : List<RoomData>                    // ดึงข้อมูลของ room
)
