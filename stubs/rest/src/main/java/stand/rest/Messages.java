// Stand-in for the service message backend (service_message_service_url): messages published through its own call.
package stand.rest;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints (paths under service_message_service_url):
 * GET messages: the published messages, newest update first, as [{id, content, level, mode, link: {text, url},
 *   publishedAt, updatedAt}] (times ISO-8601 UTC);
 * POST messages {content, level, mode, link, publishAt?}: publishes (now, or at publishAt), answers the message;
 * PUT messages/{id} {content?, level?, mode?, link?}: updates it; DELETE messages/{id}: withdraws it.
 */
final class Messages {
    private final Map<String, Map<String, Object>> messages = new ConcurrentHashMap<>();

    void handle(HttpExchange exchange) throws IOException {
        String path = Http.path(exchange);
        String method = exchange.getRequestMethod();
        if (path.equals("/messages") && "GET".equals(method)) {
            String now = now();
            List<Map<String, Object>> published = messages.values().stream()
                    .filter(m -> ((String) m.get("publishedAt")).compareTo(now) <= 0)
                    .sorted(Comparator.comparing((Map<String, Object> m) -> (String) m.get("updatedAt")).reversed())
                    .toList();
            Http.json(exchange, 200, published);
        } else if (path.equals("/messages") && "POST".equals(method)) {
            JsonObject body = Http.jsonBody(exchange);
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("id", UUID.randomUUID().toString());
            String publishAt = Http.str(body, "publishAt");
            message.put("publishedAt", publishAt == null ? now() : Instant.parse(publishAt).truncatedTo(ChronoUnit.SECONDS).toString());
            update(message, body);
            messages.put((String) message.get("id"), message);
            Http.json(exchange, 201, message);
        } else if (path.startsWith("/messages/") && ("PUT".equals(method) || "DELETE".equals(method))) {
            String id = path.substring("/messages/".length());
            Map<String, Object> message = "DELETE".equals(method) ? messages.remove(id) : messages.get(id);
            if (message == null) {
                Http.error(exchange, 404, "unknown message");
            } else if ("DELETE".equals(method)) {
                Http.empty(exchange, 204);
            } else {
                update(message, Http.jsonBody(exchange));
                Http.json(exchange, 200, message);
            }
        } else {
            Http.error(exchange, 404, "no such endpoint");
        }
    }

    private static void update(Map<String, Object> message, JsonObject body) {
        for (String key : new String[] {"content", "level", "mode"}) {
            String value = Http.str(body, key);
            if (value != null || !message.containsKey(key)) message.put(key, value);
        }
        if (body.has("link") || !message.containsKey("link")) {
            message.put("link", body.has("link") && body.get("link").isJsonObject() ? Http.GSON.fromJson(body.get("link"), Map.class) : null);
        }
        message.put("updatedAt", now());
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
