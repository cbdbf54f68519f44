// Stand-in for the app's GraphQL gateway backend: checks that it runs the app's own operation documents.
package stand.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GatewayTest {
    private static int port;

    @BeforeClass
    public static void startServer() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Gateway.start(port);
    }

    @AfterClass
    public static void stopServer() {
        Gateway.stop();
    }

    @Test
    public void pageQueryReturnsPanelsWithPagedItems() throws Exception {
        JsonObject page = post("PageQuery", "{\"pageId\":\"start\",\"panelLimit\":20,\"panelOffset\":0,\"panelItemLimit\":2}", "user-a")
                .getAsJsonObject("data").getAsJsonObject("page");
        assertEquals("Start", page.get("title").getAsString());
        JsonObject media = page.getAsJsonObject("content").getAsJsonArray("panels").get(1).getAsJsonObject();
        assertEquals("MediaPanel", media.get("__typename").getAsString());
        assertEquals(2, media.getAsJsonObject("content").getAsJsonArray("items").size());
        assertTrue(media.getAsJsonObject("content").getAsJsonObject("pageInfo").get("hasNextPage").getAsBoolean());
    }

    @Test
    public void favoritesArePerUserAndUnknownIdIsAnError() throws Exception {
        post("AddFavoriteMutation", "{\"mutationInput\":{\"id\":\"series-valley\",\"type\":\"SERIES\"}}", "user-b");
        String favorites = "{\"input\":{\"limit\":10,\"offset\":0}}";
        assertEquals(1, post("FavoritesQuery", favorites, "user-b").getAsJsonObject("data").getAsJsonObject("favorites").getAsJsonArray("items").size());
        assertEquals(0, post("FavoritesQuery", favorites, "user-c").getAsJsonObject("data").getAsJsonObject("favorites").getAsJsonArray("items").size());
        assertTrue(post("EpisodeQuery", "{\"episodeId\":\"no-such-episode\"}", "user-b").has("errors"));
    }

    /** Posts one of the app's operations (with the fragments it spreads) the way the app's client does. */
    private static JsonObject post(String operation, String variables, String user) throws Exception {
        String body = new Gson().toJson(Map.of("query", document(operation), "variables", new Gson().fromJson(variables, Map.class)));
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/graphql"))
                .header("Content-Type", "application/json").header("Authorization", "Bearer " + user)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return new Gson().fromJson(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body(), JsonObject.class);
    }

    private static String document(String operation) throws IOException {
        Map<String, String> fragments = new LinkedHashMap<>();
        for (String part : resource("fragments").split("\n(?=fragment )")) {
            Matcher name = Pattern.compile("^fragment (\\w+)").matcher(part.trim());
            if (name.find()) fragments.put(name.group(1), part.trim());
        }
        StringBuilder doc = new StringBuilder(resource(operation));
        Map<String, String> used = new LinkedHashMap<>();
        for (int at = 0; at < doc.length(); ) {
            Matcher spread = Pattern.compile("\\.\\.\\.(\\w+)").matcher(doc);
            if (!spread.find(at)) break;
            String name = spread.group(1);
            if (fragments.containsKey(name) && used.put(name, name) == null) doc.append('\n').append(fragments.get(name));
            at = spread.end();
        }
        return doc.toString();
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = GatewayTest.class.getClassLoader().getResourceAsStream("operations/" + name + ".graphql")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
