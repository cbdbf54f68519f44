// Stand-in for the deep-link transform backend (deeplink_transform_url): rewrites the app's external link hosts into the ones it routes.
package stand.rest;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * GET transform?url={encoded link}: {old, new}. The app sends links of its own scheme whose host is ext-live, ext-program,
 * ext-series, ext-episode, nid, news, play or details; the answer keeps the scheme, id and query and names the host the
 * app routes: ext-live → channel, ext-program and ext-series → program, ext-episode → play, nid → news. A link with
 * another host or no id is a 404.
 */
final class DeepLinks {
    private static final Map<String, String> HOSTS = Map.of(
            "ext-live", "channel", "ext-program", "program", "ext-series", "program", "ext-episode", "play",
            "nid", "news", "news", "news", "play", "play", "details", "details");

    void handle(HttpExchange exchange) throws IOException {
        if (!Http.is(exchange, "GET", "/transform")) {
            Http.error(exchange, 404, "no such endpoint");
            return;
        }
        String old = Http.query(exchange).get("url");
        URI uri;
        try {
            uri = old == null ? null : new URI(old);
        } catch (URISyntaxException e) {
            uri = null;
        }
        String host = uri == null || uri.getHost() == null ? null : HOSTS.get(uri.getHost().toLowerCase());
        String id = uri == null || uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "").split("/")[0].trim();
        if (host == null || id.isEmpty()) {
            Http.error(exchange, 404, "no transform for " + old);
            return;
        }
        String transformed = uri.getScheme() + "://" + host + "/" + id + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        Http.json(exchange, 200, Map.of("old", old, "new", transformed));
    }
}
