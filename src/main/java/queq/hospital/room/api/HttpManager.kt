/*
 * Builds a Scarlet WebSocket service bound to the same server address that ConnectWebSocket uses
 * and exposes it as the socket field. Traffic goes through OkHttp with full body logging, messages
 * are converted with Gson and streamed as RxJava 2 types. Scarlet retries failed connections with
 * exponential backoff with jitter, from 1000 up to 5000 ms, and the AndroidLifecycle rule keeps
 * the connection open only while the application is in the foreground.
 */
package queq.hospital.room.api

import android.app.Application

import com.tinder.scarlet.Scarlet
import com.tinder.scarlet.lifecycle.android.AndroidLifecycle
import com.tinder.scarlet.messageadapter.gson.GsonMessageAdapter
import com.tinder.scarlet.retry.ExponentialWithJitterBackoffStrategy
import com.tinder.scarlet.streamadapter.rxjava2.RxJava2StreamAdapterFactory
import com.tinder.scarlet.websocket.okhttp.newWebSocketFactory

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class HttpManager(application: Application){
    val socket: Socket

    init {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }

        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()

        // Parsing through URI.create makes a malformed address throw here, during construction,
        // rather than on the first connect.
        val socketUrl = java.net.URI.create(RequestUrl.getBaseSocket(application)).toString()
        socket = Scarlet.Builder()
            .webSocketFactory(
                okHttpClient.newWebSocketFactory(
                    socketUrl
                )
            )
            .addMessageAdapterFactory(GsonMessageAdapter.Factory())
            .addStreamAdapterFactory(RxJava2StreamAdapterFactory())
            .backoffStrategy(
                ExponentialWithJitterBackoffStrategy(
                    1000, 5000))
        .lifecycle(AndroidLifecycle.ofApplicationForeground(application))
            .build()
            .create<Socket>()
    }

}
