// Part of the SDK servers' stand-in (see StandInServer): the log websockets, "/sdk/v1.1" (the SDK's
// log) and "/sdk-google/v1.1" (the Firebase events). Each request is upgraded to a websocket that
// sends {"timestamp": <server time in ms>} on connect and records the texts it receives.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

public final class SocketApi {
    public static final String SDK = "/sdk/v1.1";
    public static final String FIREBASE = "/sdk-google/v1.1";

    /** One websocket as the server saw it: its path, the token it was opened with and what it received. */
    public static final class Connection {
        public final String path;
        public final String token;
        public final List<String> received = new CopyOnWriteArrayList<>();
        public volatile boolean closed;

        Connection(String path, String token) {
            this.path = path;
            this.token = token;
        }
    }

    private static final List<Connection> connections = new CopyOnWriteArrayList<>();

    private SocketApi() {
    }

    static void register() {
        StandInServer.Answer upgrade = new StandInServer.Answer() {
            @Override
            public MockResponse answer(StandInServer.Call call) {
                return new MockResponse().withWebSocketUpgrade(new Listener(call.path));
            }
        };
        StandInServer.on(SDK, upgrade);
        StandInServer.on(FIREBASE, upgrade);
    }

    /** Forgets the connections recorded so far (they stay open). */
    public static void forget() {
        connections.clear();
    }

    /** The connections opened on this path since the last forget(), oldest first. */
    public static List<Connection> connections(String path) {
        List<Connection> list = new ArrayList<>();
        for (Connection connection : connections) {
            if (connection.path.equals(path)) list.add(connection);
        }
        return list;
    }

    /** Every text received on this path since the last forget(), as JSON, in arrival order per connection. */
    public static List<JSONObject> received(String path) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (Connection connection : connections(path)) {
            for (String text : connection.received) list.add(new JSONObject(text));
        }
        return list;
    }

    private static final class Listener extends WebSocketListener {
        private final String path;
        private Connection connection;

        Listener(String path) {
            this.path = path;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            connection = new Connection(path, response.request().header("authorization"));
            connections.add(connection);
            webSocket.send(new JSONObject(StandInServer.mapOf("timestamp", System.currentTimeMillis())).toString());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            connection.received.add(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            connection.closed = true;
            webSocket.close(code, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            connection.closed = true;
        }
    }
}
