// Stand-in for the FinnPanel audience-panel backend (finn_panel_api_url): records the device ids the player reports.
package stand.rest;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Endpoints (paths under finn_panel_api_url):
 * GET /?device_id=ID: records the device id of a starting playback (204);
 * GET /devices: the device ids recorded so far, oldest first.
 */
final class FinnPanel {
    private final List<String> deviceIds = new CopyOnWriteArrayList<>();

    void handle(HttpExchange exchange) throws IOException {
        String path = Http.path(exchange);
        if (Http.is(exchange, "GET", "/devices")) {
            Http.json(exchange, 200, deviceIds);
        } else if ("GET".equals(exchange.getRequestMethod()) && (path.isEmpty() || path.equals("/"))) {
            String deviceId = Http.query(exchange).get("device_id");
            if (deviceId == null) {
                Http.error(exchange, 400, "device_id missing");
            } else {
                deviceIds.add(deviceId);
                Http.empty(exchange, 204);
            }
        } else {
            Http.error(exchange, 404, "no such endpoint");
        }
    }
}
