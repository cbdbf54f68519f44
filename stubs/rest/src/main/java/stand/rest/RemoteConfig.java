// Stand-in for the Firebase Remote Config backend (remote_config_fetch_url): the template the app fetches, set through its own call.
package stand.rest;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST fetch {appId, appInstanceId, …}: {entries: {key: value}, state: UPDATE, or NO_TEMPLATE while no value is set};
 * GET config: the values; PUT config/{key} with the value as the body (text, e.g. JSON): sets it; DELETE config/{key}.
 */
final class RemoteConfig {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    void handle(HttpExchange exchange) throws IOException {
        String path = Http.path(exchange);
        String method = exchange.getRequestMethod();
        if (path.equals("/fetch") && "POST".equals(method)) {
            Http.body(exchange);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("entries", new TreeMap<>(values));
            answer.put("state", values.isEmpty() ? "NO_TEMPLATE" : "UPDATE");
            Http.json(exchange, 200, answer);
        } else if (path.equals("/config") && "GET".equals(method)) {
            Http.json(exchange, 200, new TreeMap<>(values));
        } else if (path.startsWith("/config/") && path.length() > "/config/".length()
                && ("PUT".equals(method) || "DELETE".equals(method))) {
            String key = path.substring("/config/".length());
            if ("DELETE".equals(method)) {
                Http.empty(exchange, values.remove(key) == null ? 404 : 204);
            } else {
                values.put(key, Http.body(exchange));
                Http.empty(exchange, 204);
            }
        } else {
            Http.error(exchange, 404, "no such endpoint");
        }
    }
}
