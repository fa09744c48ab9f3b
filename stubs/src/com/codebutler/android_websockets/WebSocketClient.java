/*
 * Stand-in for codebutler's android-websockets WebSocketClient, written from this app's calls: it
 * hands on to OkHttp's WebSocket. Listener callbacks run on OkHttp's thread; callbacks from a
 * socket this client has since dropped are not passed on. disconnect() tells the Listener nothing.
 */
package com.codebutler.android_websockets;

import java.net.URI;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WebSocketClient {
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private final URI uri;
    private final Listener listener;
    private final Map<String, String> extraHeaders;
    private WebSocket webSocket;
    private volatile boolean connected;

    /**
     * Headers come here as a Map from name to value, so each name can carry only one value, where
     * the library's constructor takes a List of BasicNameValuePair that may repeat a name.
     */
    public WebSocketClient(URI uri, Listener listener, Map<String, String> extraHeaders) {
        this.uri = uri;
        this.listener = listener;
        this.extraHeaders = extraHeaders;
    }

    public synchronized void connect() {
        if (webSocket != null) {
            return;
        }
        Request.Builder request = new Request.Builder().url(uri.toString());
        if (extraHeaders != null) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        webSocket = HTTP_CLIENT.newWebSocket(request.build(), new SocketListener());
    }

    public synchronized void disconnect() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
        connected = false;
    }

    public synchronized void send(String message) {
        if (webSocket != null) {
            webSocket.send(message);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    private synchronized boolean drop(WebSocket socket) {
        if (socket != webSocket) {
            return false;
        }
        webSocket = null;
        connected = false;
        return true;
    }

    private class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            if (isCurrent(socket)) {
                connected = true;
                listener.onConnect();
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (isCurrent(socket)) {
                listener.onMessage(text);
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            if (isCurrent(socket)) {
                listener.onMessage(bytes.toByteArray());
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            if (drop(socket)) {
                listener.onDisconnect(code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            if (drop(socket)) {
                listener.onError(t instanceof Exception ? (Exception) t : new Exception(t));
            }
        }
    }

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }
}
