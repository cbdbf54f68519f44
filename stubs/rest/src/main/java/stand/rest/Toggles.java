// Stand-in for the feature toggle backend (unleash_proxy_url): the Unleash proxy API, toggles set through its own call.
package stand.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET proxy?appName=..&userId=..&environment=.. with the client key in the Authorization header: {toggles: [{name, enabled,
 * variant: {name, enabled}}]}, the toggles that are on for that context (a proxy lists only enabled ones);
 * PUT admin/toggles/{name} {enabled, userIds?, environment?}: sets a toggle (userIds limits it to those users,
 * environment to that environment); DELETE admin/toggles/{name} removes it.
 */
final class Toggles {
    private final Map<String, JsonObject> toggles = new ConcurrentHashMap<>();

    void handle(HttpExchange exchange) throws IOException {
        String path = Http.path(exchange);
        String method = exchange.getRequestMethod();
        if (path.equals("/proxy") && "GET".equals(method)) {
            String key = exchange.getRequestHeaders().getFirst("Authorization");
            if (key == null || key.isBlank()) {
                Http.error(exchange, 401, "client key required");
                return;
            }
            Map<String, String> context = Http.query(exchange);
            List<Map<String, Object>> on = toggles.entrySet().stream()
                    .filter(e -> enabled(e.getValue(), context))
                    .map(e -> Map.<String, Object>of("name", e.getKey(), "enabled", true,
                            "variant", Map.of("name", "disabled", "enabled", false)))
                    .toList();
            Http.json(exchange, 200, Map.of("toggles", on));
        } else if (path.startsWith("/admin/toggles/") && ("PUT".equals(method) || "DELETE".equals(method))) {
            String name = path.substring("/admin/toggles/".length());
            if ("DELETE".equals(method)) {
                Http.empty(exchange, toggles.remove(name) == null ? 404 : 204);
            } else {
                JsonObject toggle = Http.jsonBody(exchange);
                toggles.put(name, toggle);
                Http.json(exchange, 200, toggle);
            }
        } else {
            Http.error(exchange, 404, "no such endpoint");
        }
    }

    private static boolean enabled(JsonObject toggle, Map<String, String> context) {
        if (!toggle.has("enabled") || !toggle.get("enabled").getAsBoolean()) return false;
        String environment = Http.str(toggle, "environment");
        if (environment != null && !environment.equals(context.get("environment"))) return false;
        if (!toggle.has("userIds")) return true;
        for (JsonElement id : toggle.getAsJsonArray("userIds")) {
            if (id.getAsString().equals(context.get("userId"))) return true;
        }
        return false;
    }
}
