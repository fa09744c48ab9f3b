/*
 * Listens to the web socket from HttpManager and turns its text messages into typed objects for a
 * CallBackWebSocketListener. socket() subscribes to the socket's event stream, logs connection
 * events, and routes each received message by the marker it contains. INIT goes to onQueueInit2 as
 * Queue_Init, EVENT with ROM goes to onRoomEvent2 as Room, and any other EVENT goes to
 * onQueueEvent2 as QueueEvent. Subscriptions are held in a CompositeDisposable that is cleared
 * with the ViewModel, which ends delivery to the listener.
 */
package queq.hospital.room

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.tinder.scarlet.Message
import com.tinder.scarlet.WebSocket

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import queq.hospital.room.api.HttpManager
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.QueueEvent
import queq.hospital.room.datamodel.Queue_Init
import queq.hospital.room.datamodel.Room

import timber.log.Timber

class QueueViewModel(application: Application) : ViewModel() {

    private val httpManager: HttpManager = HttpManager(application)
    /**
     * Mutable backing field; outside code sees it only through the read-only observeQueueMonitor
     * below.
     */
    private var _observeQueueMonitor: MutableLiveData<ArrayList<Queue>> = MutableLiveData()
    val observeQueueMonitor: LiveData<ArrayList<Queue>>
        get() {
            return this._observeQueueMonitor
        }

    private var queueMonitor: ArrayList<Queue> = arrayListOf()

   private  val compositeDisposable = CompositeDisposable()



    /**
     * Clearing disposes every subscription made by socket(), so no listener callbacks arrive after
     * the ViewModel is gone.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }

    /**
     * Each call adds a new subscription, so calling it twice delivers every message to both
     * listeners. Events are delivered on the main thread, so listener methods run there and may
     * touch the UI.
     */
    fun socket(callBackWebSocketListener: CallBackWebSocketListener) {
        val disposable = httpManager.socket.observeWebSocketEvent()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                Timber.d("socketViewModel : $event")

                when (event) {

                    is WebSocket.Event.OnConnectionOpened<*> -> {
                        Timber.d("socket OnConnectionOpened : ${event.webSocket}")
                    }

                    is WebSocket.Event.OnConnectionClosing -> {
                        Timber.d("socket OnConnectionClosing : ${event.shutdownReason}")
                    }

                    is WebSocket.Event.OnConnectionClosed -> {
                        Timber.d("socket OnConnectionClosed : ${event.shutdownReason}")
                    }

                    is WebSocket.Event.OnMessageReceived -> {
                        try {
                            Timber.d("socket OnMessageReceived : ${event.message}")
                            val event_msg = event.message
                            Timber.i("MESSAGE FROM SOCKET2 : ${event_msg}")

                            val response_msg = event_msg.toString()

                            // INIT is tested first, so a message containing both INIT and EVENT
                            // takes this branch. Markers match anywhere in the text, not only at
                            // the start.
                            if (response_msg.contains("INIT")) {

                                // Payload follows the "INIT" prefix
                                val response =
                                    (event_msg as Message.Text).value.substring(4).trim().toString()

                                // A non-text message fails the cast, and bad JSON makes Gson throw.
                                // Either way the catch below drops this message only.
                                callBackWebSocketListener.onQueueInit2(
                                    Gson().fromJson(
                                        response,
                                        Queue_Init::class.java
                                    )
                                )

                            } else if (response_msg.contains("EVENT")) {

                                // For "EVENT ROM {...}" the JSON runs from the first brace to the
                                // end. If there is no brace, indexOf gives -1, substring throws,
                                // and the catch drops the message.
                                if (response_msg.contains("ROM")) {
                                    val response_text =
                                        (event_msg as Message.Text).value.substring(event_msg.value.indexOf("{"),
                                            event_msg.value.length)
                                    Timber.d("response ROM : $response_text")

                                    callBackWebSocketListener.onRoomEvent2(
                                        Gson().fromJson(
                                            response_text,
                                            Room::class.java
                                        )
                                    )


                                } else {
                                    // Payload follows the "EVENT" prefix
                                    val response =
                                        (event_msg as Message.Text).value.substring(5).trim().toString()


                                    // The first five characters are cut off before parsing, so
                                    // "EVENT {\"q\":1}" becomes "{\"q\":1}" after trim.
                                    callBackWebSocketListener.onQueueEvent2(
                                        Gson().fromJson(
                                            response,
                                            QueueEvent::class.java
                                        )
                                    )


                                }

                            } else if (response_msg != "") {

                                // PONG replies are only logged and produce no callback.
                                if (response_msg.contains("PONG")) {

                                    Timber.d("response PONG 2: $response_msg")

                                }


                            }
                        } catch (e: Exception) {
                            // A message that fails to parse is dropped, and the next one is
                            // handled as usual.
                            Timber.d("socket OnThrow : ${e.message}")
                        }
                    }

                    is WebSocket.Event.OnConnectionFailed -> {
                        // A failed connection is only logged; nothing here reconnects or tells the
                        // listener.
                        Timber.d("socket OnConnectionFailed : ${event.throwable}")
                    }
                }
            }, { event ->
                Timber.d("socket OnThrow : ${event.message}")
            })
        // Stored so that onCleared can dispose it.
        compositeDisposable.add(disposable)


    }


    /**
     * Implemented by the caller of socket(). socket() only calls the three payload callbacks,
     * always on the main thread.
     */
    interface CallBackWebSocketListener {

        fun onConnectWebSocket2()
        fun onDisConnectWebSocket2()
        fun onQueueInit2(queueInit: Queue_Init)
        fun onQueueEvent2(queueEvent: QueueEvent)
        fun onRoomEvent2(room: Room)

    }

}
