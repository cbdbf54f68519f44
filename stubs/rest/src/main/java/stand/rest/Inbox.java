// Stand-in for the Airship message center backend (deviceUrl of the app's airshipconfig.properties): messages posted through its own call.
package stand.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * GET messages: {messages: [{message_id, title, message_sent, message_expiry, unread, extra: {…}}]}, oldest first (times
 * ISO-8601 UTC); POST messages {title, extra?, message_expiry?}: posts one, answers it; POST messages/read
 * {message_ids: […]}: marks those read.
 * POST push {alert, deep_link?}: sends a push to the devices, as Airship's push API does; GET push?from=N: what a
 * device's push provider delivers: {next, pushes: [the payloads from the Nth on]}, each payload the
 * push's data as the SDK gets it (com.urbanairship.push.ALERT, CANONICAL_PUSH_ID and the actions, a deep link as ^d).
 */
final class Inbox {
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Map<String, String>> pushes = new ArrayList<>();

    synchronized void handle(HttpExchange exchange) throws IOException {
        if (Http.is(exchange, "GET", "/messages")) {
            Http.json(exchange, 200, Map.of("messages", messages));
        } else if (Http.is(exchange, "POST", "/messages")) {
            JsonObject body = Http.jsonBody(exchange);
            String title = Http.str(body, "title");
            if (title == null) {
                Http.error(exchange, 400, "title required");
                return;
            }
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("message_id", UUID.randomUUID().toString());
            message.put("title", title);
            message.put("message_sent", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
            message.put("message_expiry", Http.str(body, "message_expiry"));
            message.put("unread", true);
            message.put("extra", body.has("extra") && body.get("extra").isJsonObject() ? Http.GSON.fromJson(body.get("extra"), Map.class) : Map.of());
            messages.add(message);
            Http.json(exchange, 201, message);
        } else if (Http.is(exchange, "POST", "/messages/read")) {
            JsonObject body = Http.jsonBody(exchange);
            List<String> ids = new ArrayList<>();
            if (body.has("message_ids")) for (JsonElement id : body.getAsJsonArray("message_ids")) ids.add(id.getAsString());
            messages.stream().filter(m -> ids.contains((String) m.get("message_id"))).forEach(m -> m.put("unread", false));
            Http.empty(exchange, 204);
        } else if (Http.path(exchange).equals("/push")) {
            push(exchange);
        } else {
            Http.error(exchange, 404, "no such endpoint");
        }
    }

    private void push(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            int from = Integer.parseInt(Http.query(exchange).getOrDefault("from", "0"));
            List<Map<String, String>> delivered = pushes.subList(Math.min(from, pushes.size()), pushes.size());
            Http.json(exchange, 200, Map.of("next", pushes.size(), "pushes", delivered));
            return;
        }
        JsonObject body = Http.jsonBody(exchange);
        String alert = Http.str(body, "alert");
        if (!"POST".equals(exchange.getRequestMethod()) || alert == null) {
            Http.error(exchange, 400, "POST {alert, deep_link?}");
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("com.urbanairship.push.ALERT", alert);
        data.put("com.urbanairship.push.CANONICAL_PUSH_ID", UUID.randomUUID().toString());
        String link = Http.str(body, "deep_link");
        if (link != null) data.put("com.urbanairship.actions", Http.GSON.toJson(Map.of("^d", link)));
        pushes.add(data);
        Http.json(exchange, 201, data);
    }
}
