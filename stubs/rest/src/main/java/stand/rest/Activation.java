// Stand-in for the TV device activation backend (activation_api_url): a code for the TV, tokens once a signed-in user confirms it.
package stand.rest;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints (paths under activation_api_url):
 * POST init {deviceId}: {userCode, deviceCode, verificationUrl, expiresIn, interval};
 * POST token {deviceCode, userCode, clientId}: the tokens {accessToken, refreshToken, tokenType, expiresIn} once the code is
 *   confirmed (then the code is used up), else 400 {error: authorization_pending | expired_token | invalid_grant};
 * POST confirm {userCode} with a Bearer access token: confirms the code for that user (204);
 * GET activate?code=..: the verification page, whose form (email, password, code) POSTs to activate and confirms.
 */
final class Activation {
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final long LIFETIME_MS = 15 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Pending {
        final String deviceCode = Tokens.random(24);
        final String userCode;
        final long expiresAt = System.currentTimeMillis() + LIFETIME_MS;
        volatile Account.User user;

        Pending(String userCode) {
            this.userCode = userCode;
        }
    }

    private final Account account;
    private final String baseUrl;
    private final Map<String, Pending> byUserCode = new ConcurrentHashMap<>();

    Activation(Account account, String baseUrl) {
        this.account = account;
        this.baseUrl = baseUrl;
    }

    void handle(HttpExchange exchange) throws IOException {
        if (Http.is(exchange, "POST", "/init")) {
            String deviceId = Http.str(Http.jsonBody(exchange), "deviceId", "device_id");
            if (deviceId == null || deviceId.isBlank()) {
                Http.error(exchange, 400, "deviceId is required");
                return;
            }
            byUserCode.values().removeIf(p -> p.expiresAt < System.currentTimeMillis());
            Pending pending;
            do {
                StringBuilder code = new StringBuilder();
                // Four characters: the TV shows one per box.
                for (int i = 0; i < 4; i++) code.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
                pending = new Pending(code.toString());
            } while (byUserCode.putIfAbsent(pending.userCode, pending) != null);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("userCode", pending.userCode);
            answer.put("deviceCode", pending.deviceCode);
            answer.put("verificationUrl", baseUrl + "activate");
            answer.put("expiresIn", LIFETIME_MS / 1000L);
            answer.put("interval", 5);
            Http.json(exchange, 200, answer);
        } else if (Http.is(exchange, "POST", "/token")) {
            JsonObject body = Http.jsonBody(exchange);
            String deviceCode = Http.str(body, "deviceCode", "device_code");
            String userCode = Http.str(body, "userCode", "user_code");
            Pending pending = find(userCode, deviceCode);
            // The TV's poll passes the two codes in the opposite order of the request's names, so either order is taken.
            if (pending == null) pending = find(deviceCode, userCode);
            if (pending == null) {
                Http.json(exchange, 400, Map.of("error", "invalid_grant"));
            } else if (pending.expiresAt < System.currentTimeMillis()) {
                byUserCode.remove(pending.userCode);
                Http.json(exchange, 400, Map.of("error", "expired_token"));
            } else if (pending.user == null) {
                Http.json(exchange, 400, Map.of("error", "authorization_pending"));
            } else {
                byUserCode.remove(pending.userCode);
                Http.json(exchange, 200, account.signIn(pending.user, Http.str(body, "clientId", "client_id")));
            }
        } else if (Http.is(exchange, "POST", "/confirm")) {
            Account.User user = account.user(Http.bearer(exchange));
            if (user == null) {
                Http.error(exchange, 401, "invalid access token");
                return;
            }
            String error = confirm(Http.str(Http.jsonBody(exchange), "userCode", "code"), user);
            if (error == null) Http.empty(exchange, 204); else Http.error(exchange, 404, error);
        } else if (Http.is(exchange, "GET", "/activate")) {
            Http.html(exchange, 200, page(Http.query(exchange).get("code"), null));
        } else if (Http.is(exchange, "POST", "/activate")) {
            Map<String, String> form = Http.form(Http.body(exchange));
            Account.User user = account.check(form.get("username"), form.get("password"));
            String error = user == null ? "wrong username or password" : confirm(form.get("code"), user);
            Http.html(exchange, error == null ? 200 : 400, error == null
                    ? "<!DOCTYPE html><html><body><p>Your TV is now signed in as " + Http.escape(user.username) + ".</p></body></html>"
                    : page(form.get("code"), error));
        } else {
            Http.error(exchange, 404, "no such endpoint");
        }
    }

    private Pending find(String userCode, String deviceCode) {
        Pending pending = userCode == null ? null : byUserCode.get(userCode.trim().toUpperCase());
        return pending != null && pending.deviceCode.equals(deviceCode) ? pending : null;
    }

    private String confirm(String userCode, Account.User user) {
        Pending pending = userCode == null ? null : byUserCode.get(userCode.trim().toUpperCase());
        if (pending == null || pending.expiresAt < System.currentTimeMillis()) return "unknown or expired code";
        pending.user = user;
        return null;
    }

    private static String page(String code, String error) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Activate your TV</title></head><body><h1>Activate your TV</h1>"
                + (error == null ? "" : "<p role=\"alert\">" + Http.escape(error) + "</p>")
                + "<form method=\"post\" action=\"activate\">"
                + "<label>Code <input name=\"code\" value=\"" + Http.escape(code) + "\"></label><br>"
                + "<label>Email <input name=\"username\" type=\"email\"></label><br>"
                + "<label>Password <input name=\"password\" type=\"password\"></label><br>"
                + "<button type=\"submit\">Activate</button></form></body></html>";
    }
}
