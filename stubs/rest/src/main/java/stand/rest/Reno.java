// Stand-in for the RENO notification backend (reno_api_url): pending notifications over HTTP and live ones over a WebSocket.
package stand.rest;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * GET notifications?from={epoch ms} (Bearer access token): {notifications: [{id, userId, type, timestamp}], webSocket: {url}}
 * with the user's notifications from that time on; the socket at that url takes ?token={access token} and sends each new
 * notification of that user as a JSON text frame. Notifications come from the account stand-in (LOGOUT_ALL,
 * SUBSCRIPTION_CHANGED) and from the stand-in's own call POST notify {userId or username, type} (e.g. PROFILES_CHANGED).
 */
final class Reno {
    private final Account account;
    private final List<Map<String, Object>> log = new CopyOnWriteArrayList<>();
    private final Map<WebSocket, String> sockets = new ConcurrentHashMap<>();
    private final Socket socket;
    private final String socketUrl;

    Reno(Account account, int socketPort) {
        this.account = account;
        this.socketUrl = "ws://127.0.0.1:" + socketPort + "/";
        this.socket = new Socket(new InetSocketAddress("127.0.0.1", socketPort));
    }

    void start() throws InterruptedException {
        socket.setReuseAddr(true);
        socket.start();
        long until = System.currentTimeMillis() + 5000L;
        synchronized (socket) {
            while (!socket.started && System.currentTimeMillis() < until) socket.wait(500L);
        }
        if (!socket.started) throw new IllegalStateException("RENO socket did not start on " + socketUrl);
    }

    void stop() throws InterruptedException {
        socket.stop(1000);
    }

    /** Records a notification for the user and sends it to the user's open sockets. */
    void push(String userId, String type) {
        Map<String, Object> notification = Map.of("id", UUID.randomUUID().toString(), "userId", userId, "type", type,
                "timestamp", System.currentTimeMillis());
        log.add(notification);
        String text = Http.GSON.toJson(notification);
        sockets.forEach((connection, user) -> {
            if (user.equals(userId) && connection.isOpen()) connection.send(text);
        });
    }

    void handle(HttpExchange exchange) throws IOException {
        if (Http.is(exchange, "GET", "/notifications")) {
            Account.User user = account.user(Http.bearer(exchange));
            if (user == null) {
                Http.error(exchange, 401, "invalid access token");
                return;
            }
            long from;
            try {
                from = Long.parseLong(Http.query(exchange).getOrDefault("from", "0"));
            } catch (NumberFormatException e) {
                Http.error(exchange, 400, "from must be epoch milliseconds");
                return;
            }
            List<Map<String, Object>> pending = log.stream()
                    .filter(n -> n.get("userId").equals(user.id) && (Long) n.get("timestamp") >= from)
                    .toList();
            Http.json(exchange, 200, Map.of("notifications", pending, "webSocket", Map.of("url", socketUrl)));
        } else if (Http.is(exchange, "POST", "/notify")) {
            JsonObject body = Http.jsonBody(exchange);
            String username = Http.str(body, "username");
            Account.User user = username != null ? account.byName(username) : account.byId(Http.str(body, "userId"));
            String type = Http.str(body, "type");
            if (user == null || type == null) {
                Http.error(exchange, 404, "unknown user or no type");
                return;
            }
            push(user.id, type);
            Http.empty(exchange, 204);
        } else {
            Http.error(exchange, 404, "no such endpoint");
        }
    }

    private final class Socket extends WebSocketServer {
        volatile boolean started;

        Socket(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket connection, ClientHandshake handshake) {
            String descriptor = handshake.getResourceDescriptor();
            int at = descriptor.indexOf('?');
            Account.User user = account.user(Http.form(at < 0 ? null : descriptor.substring(at + 1)).get("token"));
            if (user == null) {
                connection.close(4401, "invalid access token");
            } else {
                sockets.put(connection, user.id);
            }
        }

        @Override
        public void onClose(WebSocket connection, int code, String reason, boolean remote) {
            sockets.remove(connection);
        }

        @Override
        public void onMessage(WebSocket connection, String message) {
            // The app only listens.
        }

        @Override
        public void onError(WebSocket connection, Exception ex) {
            if (connection != null) sockets.remove(connection);
        }

        @Override
        public void onStart() {
            synchronized (this) {
                started = true;
                notifyAll();
            }
        }
    }
}
