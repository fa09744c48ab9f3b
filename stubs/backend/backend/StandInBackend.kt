// Stand-in for the hospital backend: a MockWebServer that answers the app's REST calls
// (Authen/Login_V2, NurseRoom/...), its websocket (Websocket/Subscribe_V2) and the language files,
// and a second one, on the language port, that serves the hospital's language config.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StandInBackend {
    private val server = MockWebServer()
    private val languageServer = MockWebServer()
    private val received = Collections.synchronizedList(ArrayList<Pair<String, String>>())
    private val sockets = CopyOnWriteArrayList<Subscriber>()
    private val seed = javaClass.getResourceAsStream("/backend/hospital.json")!!.reader(Charsets.UTF_8)
        .use { JsonParser.parseReader(it).asJsonObject }
    private val state = HospitalState(seed) { roomId, stationId, frame ->
        sockets.filter { it.hears(roomId, stationId) }.forEach { it.socket.send(frame) }
    }

    /** "http://127.0.0.1:<port>/", set by [start]. */
    lateinit var baseUrl: String
        private set

    /** Path (e.g. "NurseRoom/UpdateQueue_V2") and JSON body of every POST received, in order. */
    val requests: List<Pair<String, String>>
        get() = synchronized(received) { received.toList() }

    /** How many websockets are open now. */
    val openSockets: Int
        get() = sockets.size

    fun start(port: Int = 0, languagePort: Int = 80) {
        val local = InetAddress.getByName("127.0.0.1")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = api(request)
        }
        server.start(local, port)
        baseUrl = "http://127.0.0.1:${server.port}/"
        languageServer.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.requestUrl?.encodedPath?.endsWith("/hp/nurse_room.txt") == true) json(state.languageConfig(baseUrl))
                else MockResponse().setResponseCode(404)
        }
        // Bound where the JVM's hosts setting (stubs/hosts) puts the language-config host.
        languageServer.start(InetAddress.getByName("doc-uat.vendor.example"), languagePort)
    }

    fun shutdown() {
        sockets.forEach { it.socket.close(1001, null) }
        sockets.clear()
        server.shutdown()
        languageServer.shutdown()
    }

    private fun api(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        // Segments are decoded and trimmed, so " GetSTATRoom_V2" (sent with a leading space) is found too.
        val path = url.pathSegments.map { it.trim() }.filter { it.isNotEmpty() }.joinToString("/")
        if (request.method == "GET") {
            return when {
                path == "Websocket/Subscribe_V2" -> subscribe(url.queryParameter("user_token"))
                path.startsWith("lang/hp/") -> state.languageFile(path.substringAfterLast('/'))?.let(::json)
                    ?: MockResponse().setResponseCode(404)
                else -> MockResponse().setResponseCode(404)
            }
        }
        val body = request.body.readUtf8()
        received += path to body
        val req = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        val answer = when {
            path == "Authen/Login_V2" -> state.login(req, baseUrl)
            path.startsWith("NurseRoom/") -> state.nurseRoom(path.removePrefix("NurseRoom/"), request.getHeader("X-QueqHospital-UserToken"), req)
            else -> null
        }
        return answer?.let(::json) ?: MockResponse().setResponseCode(404)
    }

    private fun subscribe(token: String?): MockResponse =
        if (state.session(token) == null) MockResponse().setResponseCode(403)
        else MockResponse().withWebSocketUpgrade(Subscriber(token!!))

    private fun json(body: JsonObject) =
        MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

    /** One open websocket, bound to the room its session was in when it connected. */
    private inner class Subscriber(private val token: String) : WebSocketListener() {
        lateinit var socket: WebSocket
        private var roomId = 0
        private var stationId = 0

        fun hears(room: Int, station: Int) = if (room != 0) room == roomId else station == stationId

        override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(state) {
            val session = state.session(token) ?: return@synchronized
            socket = webSocket
            roomId = session.roomId
            stationId = session.stationId
            sockets += this
            webSocket.send(state.initFrame(roomId))
            Unit
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (text.trim() == "PING") webSocket.send("PONG")
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets -= this
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            sockets -= this
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets -= this
        }
    }
}
