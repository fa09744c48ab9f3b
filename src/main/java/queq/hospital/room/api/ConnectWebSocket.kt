/*
 * Keeps one WebSocket client per instance open to the server address from RequestUrl, turns text
 * frames into queue and room objects with Gson, and hands them to a CallBackWebSocketListener.
 * onConnectServiceSocket builds and connects the client; its listener drives three Runnables on a
 * shared Handler: rSendMessage sends PING every 30 s, rReceiveMessage checks 10 s later whether a
 * PONG set messageResponse and otherwise reconnects, and rConnect retries connect each second
 * after a disconnect. A blocking progress dialog is shown while connecting and dismissed on any
 * client callback. disconnectSocket drops the client, after which onConnectServiceSocket would
 * make a new one.
 */
package queq.hospital.room.api

import android.app.Activity
import android.app.ProgressDialog
import android.os.Handler

import com.codebutler.android_websockets.WebSocketClient
import com.google.gson.Gson

import java.net.URI

import queq.hospital.room.R
import queq.hospital.room.datamodel.QueueEvent
import queq.hospital.room.datamodel.Queue_Init

import timber.log.Timber

class ConnectWebSocket(private val activity: Activity) {
    private var client: WebSocketClient? = null
    private var messageResponse = ""
    /**
     * Handler() with no argument binds to the calling thread's Looper, so the instance must be
     * built on a thread that has one, such as the main thread; all the Runnables run there.
     */
    private var handler: Handler? = Handler()
    /**
     * Milliseconds between PINGs, and also the delay before the first PING after connecting.
     */
    private val delaySendMSG=30000
    var dialog:ProgressDialog?=null


    /**
     * Calls connect and reposts itself every 1000 ms while a client exists and is not connected;
     * it stops rescheduling once connected or once client is null.
     */
    private val rConnect = object : Runnable{
        override fun run() {
            if (client!=null&&!client!!.isConnected){
                client!!.connect()
                handler!!.postDelayed(this, 1000)
            }
            else{
                handler!!.removeCallbacks(this)
            }
        }
    }

    init {
        runConnectSocket(activity)
    }

    /**
     * Checked 10 s after each PING: a non-empty messageResponse means a PONG came back since
     * sendMessage cleared it; otherwise, with a client present, it forces a reconnect by
     * disconnecting and then connecting.
     */
    private val rReceiveMessage: Runnable = object : Runnable {
        override fun run() {
            if (client!=null && messageResponse != "") {
                handler!!.removeCallbacks(this)
            } else {
                if (client!=null){
                    client!!.disconnect()
                    client!!.connect()
                }
            }
        }
    }

    /**
     * Keepalive: while connected it sends PING, reposts itself 30 s later and schedules the PONG
     * check 10 s later; e.g. a PING at t=30 s is checked at t=40 s and followed by the next at
     * t=60 s. Once not connected it stops.
     */
    private val rSendMessage: Runnable = object : Runnable {
        override fun run() {
            if (client!=null&&client!!.isConnected){
                sendMessage()
                handler!!.postDelayed(this, delaySendMSG.toLong())
                handler!!.postDelayed(rReceiveMessage, 10000)
            }
            else{
                handler!!.removeCallbacks(this)
            }
        }
    }

    /**
     * One method per kind of frame parsed in onMessage, plus connect and disconnect notices.
     */
    interface CallBackWebSocketListener{
        fun onConnectWebSocket()
        fun onQueueInit(queueInit: Queue_Init)
        fun onQueueEvent(queueEvent: QueueEvent)
        fun onDisConnectWebSocket()
        fun onRoomEvent(room: queq.hospital.room.datamodel.Room)
    }

    fun onConnectServiceSocket(callBackWebSocketListener: CallBackWebSocketListener) {
        showProgressDialog()

        // A second call on an instance that already has a client only shows the dialog, which
        // stays until a callback of the existing client dismisses it.
        if (client == null) {
            val uri = URI.create(RequestUrl.getBaseSocket(activity))
            Timber.d("RequestUrl Socket: ${RequestUrl.getBaseSocket(activity)}")
            Timber.d("RequestUrl Socket 2 :  $uri")
            client = WebSocketClient(uri, object : WebSocketClient.Listener {
                override fun onConnect() {
                    dismissProgressDialog()
                    Timber.i("$TAG Connected")
                    callBackWebSocketListener.onConnectWebSocket()
                    // The first PING goes out 30 s after connecting. A keepalive still pending from
                    // before a reconnect is replaced, so only one runs.
                    handler!!.removeCallbacks(rSendMessage)
                    handler!!.postDelayed(rSendMessage,delaySendMSG.toLong())
                }

                override fun onMessage(message: String) {
                    dismissProgressDialog()
                    Timber.i("MESSAGE FROM SOCKET : $message")
                    try {
                        // A text frame arriving while isConnected reports false triggers a connect
                        // and restarts the keepalive instead of being parsed, so that frame is
                        // dropped.
                        if(!client!!.isConnected){
                            client!!.connect()
                            handler!!.removeCallbacks(rSendMessage)
                            handler!!.postDelayed(rSendMessage,delaySendMSG.toLong())
                        }
                        else if (message.contains("INIT")) {
                            val event: Queue_Init = (
                                    Gson().fromJson(
                                        Regex("INIT").replace(message, "").trim(),
                                        Queue_Init::class.java
                                    )
                                    )
                            callBackWebSocketListener.onQueueInit(event)
                        } else if (message.contains("EVENT")) {
                            if(message.contains("ROM")){
                                val room: queq.hospital.room.datamodel.Room = (
                                        Gson().fromJson(
                                            Regex("EVENT").replace(message, "").trim(),
                                            queq.hospital.room.datamodel.Room::class.java
                                        )
                                        )
                                callBackWebSocketListener.onRoomEvent(room)
                            }else{
                                val queueEvent: QueueEvent = (
                                        Gson().fromJson(
                                            Regex("EVENT").replace(message, "").trim(),
                                            QueueEvent::class.java
                                        )
                                        )
                                callBackWebSocketListener.onQueueEvent(queueEvent)
                            }

                        }else{
                            if (message != "") {
                                // Any other frame containing PONG is kept so that rReceiveMessage
                                // sees the reply; frames that mention none of the markers are
                                // ignored.
                                if (message.contains("PONG")) {
                                    messageResponse = message
                                }
                            }
                        }
                    }catch (e:Exception){
                        // A malformed frame or a null client is printed and swallowed, so no
                        // listener callback is made for that frame.
                        e.printStackTrace()
                    }
                }

                override fun onMessage(data: ByteArray) {
                    dismissProgressDialog()
                    Timber.i("$TAG  $data")
                }

                // Notifies the listener, then schedules rConnect to try reconnecting after 1000
                // ms.
                override fun onDisconnect(code: Int, reason: String) {
                    dismissProgressDialog()
                    if (client!=null)
                        client!!.disconnect()
                    callBackWebSocketListener.onDisConnectWebSocket()
                    if (handler != null) {
                        handler!!.removeCallbacks(rConnect)
                        handler!!.postDelayed(rConnect, 1000)
                    }
                    Timber.i("$TAG, Disconnected! Code , $code, $reason")
                    handler!!.postDelayed(rConnect,1000)

                }

                // Unlike onDisconnect, an error cancels pending rConnect retries and schedules
                // none.
                override fun onError(error: Exception) {
                    dismissProgressDialog()
                    if (client!=null)
                        client!!.disconnect()
                    callBackWebSocketListener.onDisConnectWebSocket()
                    if (handler != null) handler!!.removeCallbacks(rConnect)
                    error.printStackTrace()
                }
            }, null)
            client!!.connect()
        }
    }

    /**
     * Reposts itself every 1000 ms, calling connect, as long as a client exists and is not
     * connected.
     */
    private fun runConnectSocket(activity: Activity) {
        activity.runOnUiThread(object : Runnable{
            override fun run() {
                if (client!=null&&!client!!.isConnected){
                    client!!.connect()
                    Timber.e("runConnectSocket runConnectSocket Connect")
                    handler!!.postDelayed(this, 1000)
                }
                else{
                    if (client!=null)
                        client!!.disconnect()
                    if (handler != null) {
                        handler!!.removeCallbacks(rConnect)
                        handler!!.postDelayed(rConnect, 1000)
                    }
                    handler!!.postDelayed(rConnect, 1000)
                }
            }
        })

    }

    /**
     * Clearing messageResponse right after the PING lets rReceiveMessage tell whether a PONG
     * arrived for this PING; a failed send is printed and leaves messageResponse unchanged.
     */
    private fun sendMessage() {
        try {
            client!!.send("PING")
            messageResponse = ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each Runnable checks for a non-null client, so after this they stop rescheduling connects
     * and PINGs on their next run.
     */
    fun disconnectSocket() {
        if (client != null) {
            client!!.disconnect()
            client = null
        }
    }


    /**
     * Skipped while the activity is finishing, because a dialog can't be shown on a finishing
     * activity; the dialog is created lazily once and reused.
     */
    private fun showProgressDialog(){
        if (!activity.isFinishing) {
            if (dialog== null)
                createProgressDialog()
            if (!dialog!!.isShowing)
                dialog!!.show()
        }

        gc()
    }

    private fun createProgressDialog(){
        if (!activity.isFinishing) {
            if (dialog == null) {
                // Not cancelable, so the user can't close it with back; it stays until a socket
                // callback or the caller calls dismissProgressDialog.
                dialog = ProgressDialog(activity)
                dialog!!.setMessage(activity.getString(R.string.text_dialog_loading))
                dialog!!.setCancelable(false)
            }
        }
    }

    private fun gc() {
    }

    /**
     * Public so the caller can also close the dialog; it does nothing if the dialog was never
     * created or isn't showing.
     */
    fun dismissProgressDialog(){
        if (!activity.isFinishing) {
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
        }
        gc()
    }

    companion object {
        private const val TAG = "CallWebSocketService"
        /**
         * Each call makes a new instance and so a separate client; the caller keeps the instance
         * returned to disconnect it.
         */
        fun callWebSocket(activity: Activity,callBackWebSocketListener:CallBackWebSocketListener): ConnectWebSocket{
            return ConnectWebSocket(activity).apply { onConnectServiceSocket(callBackWebSocketListener) }
        }
    }

}
