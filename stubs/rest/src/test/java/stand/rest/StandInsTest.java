// Stand-in for the account and activation backends: checks sign-in → refresh → logout and TV activation against the running stand-ins.
package stand.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StandInsTest {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    @BeforeClass
    public static void start() throws IOException {
        StandIns.startAll();
    }

    @AfterClass
    public static void stop() {
        StandIns.stopAll();
    }

    private static HttpResponse<String> call(String method, int port, String path, String bearer, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(StandIns.base(port) + path))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json");
        if (bearer != null) request.header("Authorization", "Bearer " + bearer);
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static JsonObject json(HttpResponse<String> response) {
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    @Test
    public void signInRefreshLogout() throws Exception {
        call("POST", StandIns.ACCOUNT, "register", null, "{\"username\":\"eve@example.com\",\"password\":\"secret\"}");
        assertEquals(401, call("POST", StandIns.ACCOUNT, "login", null, "{\"username\":\"eve@example.com\",\"password\":\"wrong\"}").statusCode());
        JsonObject tokens = json(call("POST", StandIns.ACCOUNT, "login", null, "{\"username\":\"eve@example.com\",\"password\":\"secret\"}"));
        String access = tokens.get("accessToken").getAsString();
        String refresh = tokens.get("refreshToken").getAsString();
        assertEquals("eve@example.com", json(call("GET", StandIns.ACCOUNT, "user", access, null)).get("username").getAsString());

        HttpResponse<String> refreshed = call("POST", StandIns.ACCOUNT, "oauth/token", null,
                "{\"clientId\":\"test\",\"refreshToken\":\"" + refresh + "\",\"accessToken\":\"" + access + "\",\"force\":true}");
        assertEquals(200, refreshed.statusCode());
        String renewed = json(refreshed).get("accessToken").getAsString();
        assertEquals(200, call("GET", StandIns.ACCOUNT, "user", renewed, null).statusCode());

        assertEquals(200, call("POST", StandIns.ACCOUNT, "logout", refresh, null).statusCode());
        assertEquals(401, call("GET", StandIns.ACCOUNT, "user", renewed, null).statusCode());
        assertEquals(401, call("POST", StandIns.ACCOUNT, "oauth/token", null, "{\"refreshToken\":\"" + refresh + "\"}").statusCode());
    }

    @Test
    public void activation() throws Exception {
        call("POST", StandIns.ACCOUNT, "register", null, "{\"username\":\"tv@example.com\",\"password\":\"secret\"}");
        String phone = json(call("POST", StandIns.ACCOUNT, "login", null, "{\"username\":\"tv@example.com\",\"password\":\"secret\"}"))
                .get("accessToken").getAsString();
        JsonObject code = json(call("POST", StandIns.ACTIVATION, "init", null, "{\"deviceId\":\"android_id\"}"));
        String poll = "{\"deviceCode\":\"" + code.get("deviceCode").getAsString() + "\",\"userCode\":\""
                + code.get("userCode").getAsString() + "\",\"clientId\":\"android_id\"}";
        HttpResponse<String> pending = call("POST", StandIns.ACTIVATION, "token", null, poll);
        assertEquals("authorization_pending", json(pending).get("error").getAsString());

        assertEquals(401, call("POST", StandIns.ACTIVATION, "confirm", null, "{\"userCode\":\"" + code.get("userCode").getAsString() + "\"}").statusCode());
        assertEquals(204, call("POST", StandIns.ACTIVATION, "confirm", phone, "{\"userCode\":\"" + code.get("userCode").getAsString() + "\"}").statusCode());
        JsonObject tv = json(call("POST", StandIns.ACTIVATION, "token", null, poll));
        String tvAccess = tv.get("accessToken").getAsString();
        assertNotEquals(phone, tvAccess);
        assertEquals("tv@example.com", json(call("GET", StandIns.ACCOUNT, "user", tvAccess, null)).get("username").getAsString());
        assertTrue(call("POST", StandIns.ACTIVATION, "token", null, poll).body().contains("invalid_grant"));
    }
}
