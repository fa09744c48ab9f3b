/*
 * Scarlet websocket service that streams connection events as a Flowable and sends subscribe
 * messages as plain strings.
 */
package queq.hospital.room.api

import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.ws.Receive
import com.tinder.scarlet.ws.Send
import io.reactivex.Flowable

interface Socket{
    @Receive
    fun observeWebSocketEvent(): Flowable<WebSocket.Event>

    @Send
    fun sendSubscribe(subscribe: String)
}
