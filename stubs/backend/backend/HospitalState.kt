// Stand-in for the hospital backend: the hospital's in-memory state, seeded from
// /backend/hospital.json, and the work behind each REST route and websocket frame.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.UUID

/** A refused call: its return code, message and any keys the answer carries besides. */
internal class Refusal(val code: String, message: String, val extra: JsonObject = JsonObject()) : Exception(message)

/** One stay of a queue at a station (and room, 0 for none); a queue's steps are its history. */
internal class Step(
    val stationId: Int, var roomId: Int, var status: Int, val createDate: String, val createTime: String,
    val createBy: String, val comment: String = "", var callTime: String = "", var commitTime: String = "",
    var updateTime: String = "", var updateBy: String = createBy
)

internal class QueueRec(
    val id: Int, val number: String, val typeId: Int, val qr: String, val hn: String, val citizenId: String,
    val patientTypeId: Int, val customerLevelId: Int, val customerId: Int, val slot: String, val steps: MutableList<Step>
) {
    var calls = 0
    val cur get() = steps.last()
    val open get() = cur.status != 90 && cur.status != 91
}

internal class Room(val id: Int, val name: String, val stationId: Int, var status: Int, var reason: String)

internal class User(
    val login: String, val password: String, val name: String, val stationCode: String, val roomId: Int,
    var lang: String, val parameter: String, val allowed: Boolean
)

internal class Session(val user: User, var stationId: Int, var roomId: Int)

internal fun JsonObject.int(key: String): Int = get(key)?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
internal fun JsonObject.str(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
internal fun JsonObject.objects(key: String): List<JsonObject> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: emptyList()

internal fun tree(value: Any?): JsonElement = when (value) {
    is JsonElement -> value
    is Number -> JsonPrimitive(value)
    is String -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Iterable<*> -> JsonArray().apply { value.forEach { add(tree(it)) } }
    else -> JsonNull.INSTANCE
}

internal fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { add(it.first, tree(it.second)) } }

/**
 * Every public method runs under this object's lock. [send] delivers a websocket frame to the
 * sockets of a room, or of a whole station when the room is 0.
 */
internal class HospitalState(seed: JsonObject, private val send: (roomId: Int, stationId: Int, frame: String) -> Unit) {
    private val hospital = seed.getAsJsonObject("hospital")
    private val hospitalId = hospital.int("hospital_id")
    private val stations = seed.objects("stations")
    private val rooms = LinkedHashMap<Int, Room>()
    private val users = seed.objects("users").map {
        User(it.str("login"), it.str("password"), it.str("user_name"), it.str("station_code"), it.int("room_id"),
            it.str("lang"), it.str("parameter"), it.get("allowed").asBoolean)
    }
    private val statuses = seed.getAsJsonArray("statuses")
    private val statusMasters = seed.objects("status_masters")
    private val roomStatuses = seed.objects("room_statuses")
    private val customerLevels = seed.getAsJsonArray("customer_levels")
    private val patientTypes = seed.getAsJsonArray("patient_types")
    private val languages = seed.objects("languages")
    private val queues = ArrayList<QueueRec>()
    private val sessions = HashMap<String, Session>()

    /** The list key of each NurseRoom route's answer, or null for a plain return code. */
    private val routes = mapOf(
        "GetStationQueueTypeList" to "type_list", "GetStatusList" to "status_list", "GetStatusMasterList" to "status_list",
        "GetCustomerLevelMasterList" to "customer_level_list", "GetPatientTypeMasterList" to "language_list",
        "getRoomStatusList" to "room_status_list", "GetLanguageList" to "language_list", "ChangeStaffLanguage" to null,
        "TellerCallQueue" to null, "TellerRetryCallQueue" to null, "UpdateQueue_V2" to null,
        "GetQueueTransInfo" to "queue_info_list", "SetAcceptQueueFlag_V2" to null, "SwitchRoomList" to "station_list",
        "SwitchRoomOnline" to "room_list", "GetRoomList_V4" to "room_list", "AssignRoom" to null,
        "AssignMoveQueue" to null, "GetStationList_V3" to "station_list", "TransferQueueCheckQueueDup" to null,
        "GetQueueList_V3" to "room_queue_list", "GetSTATRoom_V2" to "queue_type_list", "GetSTATStation" to "room_list"
    )

    init {
        for (st in stations) for (r in st.objects("rooms"))
            rooms[r.int("room_id")] = Room(r.int("room_id"), r.str("room_name"), st.int("station_id"), r.int("status"), r.str("reason_text"))
        val today = LocalDate.now().toString()
        val start = LocalDateTime.now()
        for (q in seed.objects("queues")) {
            val steps = (q.objects("history") + q).map {
                // A time "-HH:mm:ss" is that long before the stand-in starts, on that day.
                val ago = it.str("time").takeIf { t -> t.startsWith("-") }
                    ?.let { t -> start.minusSeconds(LocalTime.parse(t.drop(1)).toSecondOfDay().toLong()) }
                Step(it.int("station_id"), it.int("room_id"), it.int("status"), ago?.toLocalDate()?.toString() ?: today,
                    ago?.format(DateTimeFormatter.ofPattern("HH:mm:ss")) ?: it.str("time"), "system",
                    it.str("comment"), it.str("call_time"), it.str("commit_time"), it.str("update_time"))
            }
            queues += QueueRec(q.int("queue_id"), q.str("number"), q.int("queue_type_id"), q.str("qr"), q.str("hn"),
                q.str("citizen_id"), q.int("patient_type_id"), q.int("customer_level_id"), q.int("customer_id"),
                q.str("appointment_slot"), steps.toMutableList())
        }
    }

    // ---- entry points ----

    @Synchronized
    fun login(req: JsonObject, baseUrl: String): JsonObject = answer("station_list") {
        val user = users.firstOrNull { it.login == req.str("login_name") }
        val named = stations.firstOrNull { it.str("station_code").equals(req.str("station_code"), ignoreCase = true) }
        val own = stations.firstOrNull { user != null && it.str("station_code") == user.stationCode }
        if (user == null || user.password != req.str("password"))
            throw Refusal("9002", "Invalid user name or password", obj("station_list" to stationRows(named, 0)))
        if (!user.allowed) throw Refusal("9004", "This user is not allowed to use the app", obj("station_list" to stationRows(own, user.roomId)))
        if (own != null && own !== named) throw Refusal("9003", "Wrong station code for this user", obj("station_list" to stationRows(own, user.roomId)))
        req.str("lang").takeIf { l -> languages.any { it.str("lang") == l } }?.let { user.lang = it }
        val token = if (own == null) "" else UUID.randomUUID().toString().replace("-", "")
        if (own != null) sessions[token] = Session(user, own.int("station_id"), user.roomId)
        obj("user_name" to user.name, "hospital_name" to hospital.str("hospital_name"), "user_token" to token,
            "hospital_logo" to hospital.str("hospital_logo"), "print_logo" to "", "receipt_amount" to 0,
            "queue_number_type" to (own?.int("queue_number_type") ?: 0), "lang" to user.lang, "parameter" to user.parameter,
            "zone_links" to baseUrl, "zone_links_api" to baseUrl, "zone_links_socket" to baseUrl,
            "station_list" to stationRows(own, user.roomId))
    }

    /** The answer to POST NurseRoom/[name], or null when there is no such route. */
    @Synchronized
    fun nurseRoom(name: String, token: String?, req: JsonObject): JsonObject? {
        if (name !in routes) return null
        return answer(routes[name]) { route(name, sessions[token] ?: throw Refusal("9001", "Invalid user token"), req) }
    }

    @Synchronized
    fun session(token: String?): Session? = sessions[token]

    /** The INIT frame of a room: the room, its station's rooms and the open queues. */
    @Synchronized
    fun initFrame(roomId: Int): String {
        val room = rooms.getValue(roomId)
        val inStation = queues.filter { it.open && it.cur.stationId == room.stationId }.sortedBy { it.steps.first().createTime }
        return "INIT " + obj(
            "room" to roomJson(room), "room_list" to roomsOf(room.stationId).map(::roomJson),
            "queue_list" to inStation.filter { it.cur.roomId == roomId }.map { queueJson(it) },
            "no_room_queue_list" to inStation.filter { it.cur.roomId == roomId || it.cur.roomId == 0 }.map { queueJson(it) },
            "waiting_queue_list" to inStation.filter { it.cur.roomId == 0 }.map { queueJson(it) }
        )
    }

    /** The hospital's language config: each language's label, version and file link. */
    @Synchronized
    fun languageConfig(baseUrl: String) = obj("lang" to languages.map {
        obj("code" to it.str("lang"), "label" to it.str("lang_name"), "version" to it.str("version"),
            "link" to baseUrl + "lang/hp/nurse_room_" + it.str("lang") + ".json")
    })

    /** The texts of the language file [fileName] (nurse_room_<code>.json), or null. */
    @Synchronized
    fun languageFile(fileName: String): JsonObject? =
        languages.firstOrNull { "nurse_room_" + it.str("lang") + ".json" == fileName }?.getAsJsonObject("texts")

    // ---- routes ----

    private fun answer(listKey: String?, work: () -> JsonObject): JsonObject {
        val out = try {
            work().apply { addProperty("return_code", "0000"); addProperty("return_message", "Success") }
        } catch (r: Refusal) {
            r.extra.deepCopy().apply { addProperty("return_code", r.code); addProperty("return_message", r.message) }
        }
        if (listKey != null && !out.has(listKey)) out.add(listKey, JsonArray())
        return out
    }

    private fun route(name: String, s: Session, r: JsonObject): JsonObject = when (name) {
        "GetStationQueueTypeList" -> obj("type_list" to queueTypes(station(r.int("station_id"))))
        "GetStatusList" -> obj("status_list" to statuses)
        "GetStatusMasterList" -> obj("status_list" to statusMasters)
        "GetCustomerLevelMasterList" -> obj("customer_level_list" to customerLevels)
        "GetPatientTypeMasterList" -> obj("language_list" to patientTypes)
        "getRoomStatusList" -> obj("room_status_list" to roomStatuses)
        "GetLanguageList" -> obj("language_list" to languages.mapIndexed { i, l ->
            obj("id" to i + 1, "hospital_id" to hospitalId, "order_no" to l.int("order_no"), "status" to 1,
                "lang" to l.str("lang"), "lang_name" to l.str("lang_name"))
        })
        "ChangeStaffLanguage" -> {
            val lang = r.str("lang")
            if (languages.none { it.str("lang") == lang }) throw Refusal("1009", "Unknown language $lang")
            s.user.lang = lang
            obj()
        }
        "TellerCallQueue", "TellerRetryCallQueue" -> call(s, queue(r.int("queue_id")), r.int("room_id"))
        "UpdateQueue_V2" -> update(s, queue(r.int("queue_id")), r.int("status"))
        "GetQueueTransInfo" -> {
            val q = queues.firstOrNull { it.qr == r.str("qr_url").substringAfter("id=") }
            obj("queue_info_list" to (q?.let { found -> found.steps.indices.map { stepJson(found, it) } } ?: emptyList()))
        }
        "SetAcceptQueueFlag_V2" -> {
            val room = room(r.int("room_id").takeIf { it != 0 } ?: s.roomId)
            room.status = r.int("accept_flag")
            room.reason = if (room.status == 1) "" else r.str("reason").ifEmpty {
                roomStatuses.firstOrNull { it.int("status_id") == room.status }?.str("status_name") ?: ""
            }
            send(0, room.stationId, "EVENT " + roomJson(room).apply { addProperty("event_type", "ROM") })
            obj()
        }
        "SwitchRoomList" -> obj("station_list" to roomsOf(s.stationId).map { rm ->
            val st = station(rm.stationId)
            obj("online" to if (rm.id == s.roomId) 1 else 0, "queue_number_type" to st.int("queue_number_type"),
                "room_id" to rm.id, "station_id" to rm.stationId, "station_mode" to st.int("station_mode"),
                "station_code" to st.str("station_code"), "station_name" to st.str("station_name"),
                "queue_prefix" to st.str("queue_prefix"), "room_name" to rm.name)
        })
        "SwitchRoomOnline" -> {
            val room = room(r.objects("room_list").firstOrNull()?.int("room_id") ?: 0)
            s.roomId = room.id
            s.stationId = room.stationId
            obj("room_list" to listOf(obj("room_id" to room.id, "room_name" to room.name, "station_id" to room.stationId)))
        }
        "GetRoomList_V4" -> obj("room_list" to r.objects("station_list").map { it.int("station_id") }.distinct()
            .flatMap { roomsOf(it) }.filter { it.id != r.int("room_id") }.map {
                obj("room_id" to it.id, "room_name" to it.name, "room_status" to it.status,
                    "queue_waiting" to queues.count { q -> q.open && q.cur.roomId == it.id })
            })
        "AssignRoom" -> {
            val room = room(r.int("room_id"))
            move(s, queue(r.int("queue_id")), room.stationId, room.id, 14, r.str("comment"))
            obj()
        }
        "AssignMoveQueue" -> {
            val q = queue(r.int("queue_id"))
            val room = room(r.int("room_id"))
            move(s, q, room.stationId, room.id, 14, r.str("comment"))
            obj("queue_id" to q.id)
        }
        "GetStationList_V3" -> {
            val mine = r.objects("station_list").map { it.int("station_id") }
            obj("station_list" to stations.filter { it.int("station_id") !in mine }.map { st ->
                obj("station_id" to st.int("station_id"), "station_code" to st.str("station_code"),
                    "station_name" to st.str("station_name"), "queue_prefix" to st.str("queue_prefix"),
                    "hospital_id" to hospitalId, "queue_number_type" to st.int("queue_number_type"),
                    "station_mode" to st.int("station_mode"), "status" to st.int("status"),
                    "queue_waiting" to queues.count { it.open && it.cur.stationId == st.int("station_id") })
            })
        }
        "TransferQueueCheckQueueDup" -> {
            val q = queue(r.int("queue_id"))
            val code = r.objects("station_list").firstOrNull()?.str("station_code") ?: ""
            val target = stations.firstOrNull { it.str("station_code") == code } ?: throw Refusal("1004", "Department not found")
            val id = target.int("station_id")
            if (q.cur.stationId == id || queues.any { it !== q && it.open && it.cur.stationId == id && hnOf(it).isNotEmpty() && hnOf(it) == hnOf(q) })
                throw Refusal("1007", "${q.number} already has a queue in ${target.str("station_name")}")
            move(s, q, id, 0, r.int("status").takeIf { it != 0 } ?: 10, r.str("comment"))
            obj()
        }
        "GetQueueList_V3" -> queueList(r)
        "GetSTATRoom_V2" -> statRoom(s, r)
        "GetSTATStation" -> statStation(s, r)
        else -> error("no route $name")
    }

    private fun call(s: Session, q: QueueRec, roomId: Int): JsonObject {
        val c = q.cur
        if (!q.open) throw Refusal("1002", "The queue ${q.number} is closed")
        if (roomId != 0 && c.roomId != roomId) {
            if (c.roomId != 0) throw Refusal("1006", "The queue ${q.number} is in another room")
            c.roomId = roomId
        }
        c.apply { status = 1; callTime = now(); updateBy = s.user.login }
        q.calls++
        event("CAL", q)
        return obj()
    }

    private fun update(s: Session, q: QueueRec, status: Int): JsonObject {
        if (statusMasters.none { it.int("status_id") == status }) throw Refusal("1008", "Unknown status $status")
        q.cur.apply {
            this.status = status
            if (q.open) updateTime = now() else commitTime = now()
            updateBy = s.user.login
        }
        event(if (q.open) "QUE" else "FIN", q)
        return obj()
    }

    /** Ends the queue's stay where it is (with [leaveStatus] if it was open) and starts one at the target. */
    private fun move(s: Session, q: QueueRec, stationId: Int, roomId: Int, leaveStatus: Int, comment: String) {
        val old = q.cur
        if (old.stationId == stationId && old.roomId == roomId) throw Refusal("1005", "The queue ${q.number} is already there")
        val time = now()
        if (q.open) old.status = leaveStatus
        old.updateTime = time
        old.updateBy = s.user.login
        q.steps += Step(stationId, roomId, 0, LocalDate.now().toString(), time, s.user.login, comment)
        q.calls = 0
        event("MVO", q, old.roomId, old.stationId)
        event(if (roomId == 0) "BCR" else "MVI", q)
    }

    private fun queueList(r: JsonObject): JsonObject {
        val places = r.objects("station_list").map { it.int("station_id") to it.int("room_id") }
        fun here(st: Step) = places.any { (s, rm) -> st.stationId == s && (rm == 0 || st.roomId == rm) }
        val text = r.str("search_text").trim().lowercase()
        val size = r.int("page_size").takeIf { it > 0 } ?: 10
        val page = r.int("page_index").coerceAtLeast(1)
        val found = queues.filter { q ->
            q.steps.any(::here) && when (r.int("status")) {
                0 -> q.open && here(q.cur)
                9 -> !q.open && here(q.cur)
                14 -> q.steps.dropLast(1).any { here(it) && (it.status == 10 || it.status == 14) }
                else -> true
            } && (text.isEmpty() || listOf(q.number, q.hn, q.citizenId).any { it.lowercase().contains(text) })
        }.sortedBy { it.steps.first().createTime }
        return obj("room_queue_list" to found.drop((page - 1) * size).take(size).map { q ->
            obj("queue_number_text" to q.number, "queue_type_id" to q.typeId, "patient_type_id" to q.patientTypeId,
                "customer_level_id" to q.customerLevelId, "hn_code" to q.hn, "citizen_id" to q.citizenId,
                "appointment_slot_time" to q.slot, "qr_url" to q.qr, "station_list" to q.steps.indices.map { stepJson(q, it) })
        })
    }

    private fun visited(q: QueueRec, stationId: Int, roomId: Int) =
        q.steps.any { it.stationId == stationId && (roomId == 0 || it.roomId == roomId) }

    private fun waiting(q: QueueRec, stationId: Int, roomId: Int) =
        q.open && q.cur.stationId == stationId && (roomId == 0 || q.cur.roomId == roomId)

    private fun statRoom(s: Session, r: JsonObject): JsonObject {
        val places = r.objects("room_list").map { it.int("station_id") to it.int("room_id") }.ifEmpty { listOf(s.stationId to s.roomId) }
        val all = queues.filter { q -> places.any { visited(q, it.first, it.second) } }
        val wait = all.filter { q -> places.any { waiting(q, it.first, it.second) } }
        return obj("num_queues_all" to all.size, "num_queues_done" to all.size - wait.size, "num_queues_wait" to wait.size,
            "queue_type_list" to station(places.first().first).objects("queue_types").map { t ->
                val id = t.int("queue_type_id")
                val a = all.count { it.typeId == id }
                val w = wait.count { it.typeId == id }
                obj("queue_type_id" to id, "queue_type_prefix" to t.str("queue_type_prefix"), "queue_type_name" to t.str("queue_type_name"),
                    "num_queues_all" to a, "num_queues_done" to a - w, "num_queues_wait" to w)
            })
    }

    private fun statStation(s: Session, r: JsonObject): JsonObject {
        val st = station(r.objects("room_list").firstOrNull()?.int("station_id") ?: s.stationId)
        val id = st.int("station_id")
        val all = queues.filter { visited(it, id, 0) }
        return obj("num_queues_all" to all.size, "num_queues_mobile" to all.count { it.patientTypeId != 0 },
            "num_queues_station" to all.count { it.patientTypeId == 0 },
            "room_list" to roomsOf(id).mapIndexed { i, rm ->
                val w = all.count { waiting(it, id, rm.id) }
                obj("station_id" to id, "station_name" to st.str("station_name"), "room_id" to rm.id, "room_name" to rm.name,
                    "status" to rm.status, "reason_text" to rm.reason, "num_queues_stat" to when { w == 0 -> 0; w <= 2 -> 1; w <= 5 -> 2; else -> 3 },
                    "num_queues_done" to all.count { visited(it, id, rm.id) } - w, "num_queues_wait" to w, "order" to i + 1)
            })
    }

    // ---- lookups and shapes ----

    private fun now(): String = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))

    private fun queue(id: Int) = queues.firstOrNull { it.id == id } ?: throw Refusal("1001", "Queue not found")

    private fun room(id: Int) = rooms[id] ?: throw Refusal("1003", "Room not found")

    private fun station(id: Int) = stations.firstOrNull { it.int("station_id") == id } ?: throw Refusal("1004", "Department not found")

    private fun roomsOf(stationId: Int) = rooms.values.filter { it.stationId == stationId }

    private fun hnOf(q: QueueRec) = q.hn.replace(";", "").split("comma").first()

    private fun stationName(id: Int) = stations.firstOrNull { it.int("station_id") == id }?.str("station_name") ?: ""

    private fun stationRows(station: JsonObject?, roomId: Int) = roomsOf(station?.int("station_id") ?: -1)
        .filter { roomId == 0 || it.id == roomId }
        .map { obj("station_id" to it.stationId, "station_name" to stationName(it.stationId), "room_id" to it.id, "room_name" to it.name) }

    private fun queueTypes(station: JsonObject) = station.objects("queue_types").map {
        it.deepCopy().apply { addProperty("station_id", station.int("station_id")) }
    }

    private fun roomJson(room: Room) = obj("r_id" to room.id, "r_name" to room.name, "s_id" to room.stationId,
        "status" to room.status, "reason_text" to room.reason)

    private fun queueJson(q: QueueRec, roomId: Int = q.cur.roomId, stationId: Int = q.cur.stationId): JsonObject {
        val noted = q.steps.lastOrNull { it.comment.isNotEmpty() }?.comment
        val prefix = stations.flatMap { it.objects("queue_types") }.firstOrNull { it.int("queue_type_id") == q.typeId }?.str("queue_type_prefix")
        return obj("q_id" to q.id, "q_no" to q.number, "q_type" to (prefix ?: ""), "q_qr" to q.qr, "QR_code" to q.qr,
            "time" to q.steps.first().createTime, "status" to (statusMasters.firstOrNull { it.int("status_id") == q.cur.status }?.str("status_name") ?: ""),
            "status_id" to q.cur.status, "r_id" to roomId, "s_id" to stationId, "station_name" to stationName(stationId),
            "customer_id" to q.customerId, "citizen_id" to q.citizenId, "hn_code" to q.hn, "patient_type_id" to q.patientTypeId,
            "q_cus_level" to q.customerLevelId, "ap_date" to if (q.slot.isEmpty()) "" else q.steps.first().createDate,
            "ap_slot" to q.slot, "t_slot" to q.slot, "remark" to "", "order_no" to 0, "call_queue" to q.calls,
            "comment" to (noted != null), "flag_comment" to (noted != null), "comments" to (noted ?: ""))
    }

    private fun stepJson(q: QueueRec, i: Int): JsonObject {
        val st = q.steps[i]
        return obj("queue_id" to q.id, "hn_code" to q.hn, "hospital_id" to hospitalId, "station_id" to st.stationId,
            "status_id" to st.status, "station_name" to stationName(st.stationId), "room_id" to st.roomId,
            "room_name" to (rooms[st.roomId]?.name ?: ""), "queue_number_text" to q.number, "status" to st.status,
            "create_date" to st.createDate, "create_time" to st.createTime, "call_time" to st.callTime,
            "commit_time" to st.commitTime, "from_station_id" to if (i > 0) q.steps[i - 1].stationId else 0,
            "comment" to st.comment, "create_by" to st.createBy, "update_by" to st.updateBy, "update_time" to st.updateTime)
    }

    /** Sends a queue EVENT frame to the sockets of [roomId] (of the whole station when 0). */
    private fun event(type: String, q: QueueRec, roomId: Int = q.cur.roomId, stationId: Int = q.cur.stationId) =
        send(roomId, stationId, "EVENT " + queueJson(q, roomId, stationId).apply {
            addProperty("event_type", type)
            addProperty("room", rooms[roomId]?.name ?: "")
        })
}
