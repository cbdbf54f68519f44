// Stand-in for the account and OAuth backend (account_api_url, web_login_page_url, web_register_page_url): accounts, sign-in, token refresh, logout.
package stand.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints (paths under account_api_url):
 * GET login / register: the web pages the app's account web host loads (?client=..&email=..);
 * POST login / register: form fields or JSON {username, password[, firstName, lastName, yearOfBirth, zipCode, genericAds]},
 *   answering the page (which hands {accessToken, refreshToken}, or on an error {error}, to window.AvodAuthHostApi.postMessage) or, for a JSON
 *   request, the tokens {accessToken, refreshToken, tokenType, expiresIn};
 * GET user (Bearer access token): {userId, username, firstName, lastName, genericAds, yearOfBirth, zipCode};
 * POST oauth/token: {clientId, refreshToken, profileId, isChild} gives new tokens for that profile (profileId, isChild
 *   claims), 401 for an unknown refresh token;
 * POST logout, logout-all (Bearer refresh token, or an access token of the session): ends that session, or every session
 *   of its user (RENO LOGOUT_ALL), answering {ended: number of sessions ended};
 * POST entitlements: the stand-in's own billing call {username, entitlements: [...]} (RENO SUBSCRIPTION_CHANGED).
 * Access tokens carry sub, sid, iat, exp (seconds) and entitlements; a token of an ended session is refused.
 */
final class Account {
    static final class User {
        final String id = UUID.randomUUID().toString();
        String username;
        byte[] passwordHash;
        String firstName = "";
        String lastName = "";
        String zipCode = "";
        int yearOfBirth;
        boolean genericAds;
        final Set<String> entitlements = new TreeSet<>();
    }

    private record Session(String id, String userId, String clientId, String profileId, boolean isChild) { }

    private final Tokens tokens;
    private final long tokenSeconds = Long.getLong("stand.token.ttl", 3600L);
    private final Map<String, User> usersByName = new ConcurrentHashMap<>();
    private final Map<String, User> usersById = new ConcurrentHashMap<>();
    private final Map<String, Session> sessionsByRefresh = new ConcurrentHashMap<>();
    private final Set<String> liveSessionIds = ConcurrentHashMap.newKeySet();
    Reno reno;

    Account(Tokens tokens) {
        this.tokens = tokens;
    }

    // ---- state used by the other backends

    /** The user of a valid access token whose session is still open, else null. */
    User user(String accessToken) {
        JsonObject claims = tokens.verify(accessToken);
        if (claims == null || !claims.has("sid") || !liveSessionIds.contains(claims.get("sid").getAsString())) return null;
        return usersById.get(claims.get("sub").getAsString());
    }

    User byId(String id) {
        return id == null ? null : usersById.get(id);
    }

    User byName(String username) {
        return usersByName.get(username.trim().toLowerCase());
    }

    User check(String username, String password) {
        User user = username == null ? null : usersByName.get(username.trim().toLowerCase());
        return user != null && password != null && MessageDigest.isEqual(user.passwordHash, hash(password)) ? user : null;
    }

    /** Opens a session for the user and answers its first tokens. */
    Map<String, Object> signIn(User user, String clientId) {
        String refresh = Tokens.random(32);
        Session session = new Session(UUID.randomUUID().toString(), user.id, clientId == null ? "" : clientId, null, false);
        sessionsByRefresh.put(refresh, session);
        liveSessionIds.add(session.id());
        return tokens(user, session, refresh);
    }

    private Map<String, Object> tokens(User user, Session session, String refresh) {
        long now = System.currentTimeMillis() / 1000L;
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", user.id);
        claims.addProperty("sid", session.id());
        claims.addProperty("client_id", session.clientId());
        if (session.profileId() != null) {
            claims.addProperty("profileId", session.profileId());
            claims.addProperty("isChild", session.isChild());
        }
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + tokenSeconds);
        JsonArray entitlements = new JsonArray();
        user.entitlements.forEach(entitlements::add);
        claims.add("entitlements", entitlements);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("accessToken", tokens.sign(claims));
        answer.put("refreshToken", refresh);
        answer.put("tokenType", "Bearer");
        answer.put("expiresIn", tokenSeconds);
        return answer;
    }

    /** The open session of a refresh token, or of an access token whose session is still open, else null. */
    private Session session(String token) {
        Session session = token == null ? null : sessionsByRefresh.get(token);
        if (session != null || user(token) == null) return session;
        String sid = tokens.verify(token).get("sid").getAsString();
        return sessionsByRefresh.values().stream().filter(s -> s.id().equals(sid)).findFirst().orElse(null);
    }

    private User register(String username, String password) {
        if (username == null || username.isBlank() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("username and password are required");
        }
        User user = new User();
        user.username = username.trim();
        user.passwordHash = hash(password);
        if (usersByName.putIfAbsent(user.username.toLowerCase(), user) != null) {
            throw new IllegalArgumentException("an account with this username exists");
        }
        usersById.put(user.id, user);
        return user;
    }

    private static byte[] hash(String password) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP

    void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = Http.path(exchange);
        if ("GET".equals(method) && (path.equals("/login") || path.equals("/register"))) {
            Map<String, String> query = Http.query(exchange);
            Http.html(exchange, 200, page(path.substring(1), query.get("client"), query.get("email"), null));
        } else if ("POST".equals(method) && (path.equals("/login") || path.equals("/register"))) {
            signInRequest(exchange, path.equals("/register"));
        } else if (Http.is(exchange, "GET", "/user")) {
            User user = user(Http.bearer(exchange));
            if (user == null) {
                Http.error(exchange, 401, "invalid access token");
                return;
            }
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("userId", user.id);
            dto.put("username", user.username);
            dto.put("firstName", user.firstName);
            dto.put("lastName", user.lastName);
            dto.put("genericAds", user.genericAds);
            dto.put("yearOfBirth", user.yearOfBirth);
            dto.put("zipCode", user.zipCode);
            Http.json(exchange, 200, dto);
        } else if (Http.is(exchange, "POST", "/oauth/token")) {
            JsonObject body = Http.jsonBody(exchange);
            String refresh = Http.str(body, "refreshToken", "refresh_token");
            Session session = refresh == null ? null : sessionsByRefresh.get(refresh);
            User user = session == null ? null : usersById.get(session.userId());
            if (user == null) {
                Http.error(exchange, 401, "invalid refresh token");
                return;
            }
            String profileId = Http.str(body, "profileId");
            if (profileId != null) {
                session = new Session(session.id(), session.userId(), session.clientId(), profileId, "true".equals(Http.str(body, "isChild")));
                sessionsByRefresh.put(refresh, session);
            }
            Http.json(exchange, 200, tokens(user, session, refresh));
        } else if (Http.is(exchange, "POST", "/logout") || Http.is(exchange, "POST", "/logout-all")) {
            Session session = session(Http.bearer(exchange));
            if (session == null) {
                Http.error(exchange, 401, "invalid refresh token");
                return;
            }
            boolean all = path.equals("/logout-all");
            int before = sessionsByRefresh.size();
            sessionsByRefresh.values().removeIf(s -> all ? s.userId().equals(session.userId()) : s.id().equals(session.id()));
            liveSessionIds.retainAll(sessionsByRefresh.values().stream().map(Session::id).toList());
            if (all) reno.push(session.userId(), "LOGOUT_ALL");
            Http.json(exchange, 200, Map.of("ended", before - sessionsByRefresh.size()));
        } else if (Http.is(exchange, "POST", "/entitlements")) {
            JsonObject body = Http.jsonBody(exchange);
            User user = usersByName.get(String.valueOf(Http.str(body, "username")).trim().toLowerCase());
            if (user == null) {
                Http.error(exchange, 404, "no such account");
                return;
            }
            user.entitlements.clear();
            if (body.has("entitlements")) {
                for (JsonElement entitlement : body.getAsJsonArray("entitlements")) user.entitlements.add(entitlement.getAsString());
            }
            reno.push(user.id, "SUBSCRIPTION_CHANGED");
            Http.json(exchange, 200, Map.of("username", user.username, "entitlements", user.entitlements));
        } else {
            Http.error(exchange, 404, "no such endpoint");
        }
    }

    private void signInRequest(HttpExchange exchange, boolean create) throws IOException {
        boolean json = Http.isJson(exchange);
        Map<String, String> fields = new LinkedHashMap<>();
        if (json) {
            Http.jsonBody(exchange).entrySet().forEach(e -> fields.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
        } else {
            fields.putAll(Http.form(Http.body(exchange)));
        }
        User user;
        try {
            if (create) {
                user = register(fields.get("username"), fields.get("password"));
                user.firstName = fields.getOrDefault("firstName", "");
                user.lastName = fields.getOrDefault("lastName", "");
                user.zipCode = fields.getOrDefault("zipCode", "");
                user.genericAds = Boolean.parseBoolean(fields.get("genericAds")) || "on".equals(fields.get("genericAds"));
                String year = fields.get("yearOfBirth");
                user.yearOfBirth = year == null || year.isBlank() ? 0 : Integer.parseInt(year.trim());
            } else {
                user = check(fields.get("username"), fields.get("password"));
                if (user == null) throw new IllegalArgumentException("wrong username or password");
            }
        } catch (IllegalArgumentException e) {
            if (json) {
                Http.error(exchange, create ? 400 : 401, e.getMessage());
            } else {
                Http.html(exchange, create ? 400 : 401, page(create ? "register" : "login", fields.get("client"), fields.get("username"), e.getMessage()));
            }
            return;
        }
        Map<String, Object> answer = signIn(user, fields.getOrDefault("client", fields.get("clientId")));
        if (json) {
            Http.json(exchange, 200, answer);
            return;
        }
        Map<String, Object> pair = new LinkedHashMap<>();
        pair.put("accessToken", answer.get("accessToken"));
        pair.put("refreshToken", answer.get("refreshToken"));
        String message = Http.GSON.toJson(Http.GSON.toJson(pair));
        Http.html(exchange, 200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Signed in</title></head><body>"
                + "<p>Signed in as " + Http.escape(user.username) + ".</p>"
                + "<script>window.authenticationTokens = JSON.parse(" + message + ");"
                + "if (window.AvodAuthHostApi) { window.AvodAuthHostApi.postMessage(" + message + "); }</script></body></html>");
    }

    private static String page(String kind, String client, String email, String error) {
        boolean register = kind.equals("register");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">")
                .append("<title>").append(register ? "Create account" : "Sign in").append("</title></head><body>")
                .append("<h1>").append(register ? "Create account" : "Sign in").append("</h1>");
        if (error != null) {
            // The page's error goes to the app too, as a message without tokens.
            html.append("<p role=\"alert\">").append(Http.escape(error)).append("</p><script>if (window.AvodAuthHostApi) { window.AvodAuthHostApi.postMessage(")
                    .append(Http.GSON.toJson(Http.GSON.toJson(Map.of("error", error))).replace("<", "\\u003c")).append("); }</script>");
        }
        html.append("<form method=\"post\" action=\"").append(kind).append("\">")
                .append("<input type=\"hidden\" name=\"client\" value=\"").append(Http.escape(client)).append("\">")
                .append("<label>Email <input name=\"username\" type=\"email\" value=\"").append(Http.escape(email)).append("\"></label><br>")
                .append("<label>Password <input name=\"password\" type=\"password\"></label><br>");
        if (register) {
            html.append("<label>First name <input name=\"firstName\"></label><br>")
                    .append("<label>Last name <input name=\"lastName\"></label><br>")
                    .append("<label>Year of birth <input name=\"yearOfBirth\" inputmode=\"numeric\"></label><br>")
                    .append("<label>Postal code <input name=\"zipCode\"></label><br>")
                    .append("<label><input name=\"genericAds\" type=\"checkbox\"> Generic ads only</label><br>");
        }
        html.append("<button type=\"submit\">").append(register ? "Create account" : "Sign in").append("</button></form>")
                .append("<p><a href=\"").append(register ? "login" : "register").append("?client=").append(Http.escape(client)).append("\">")
                .append(register ? "I have an account" : "Create an account").append("</a></p>")
                .append("<p><button type=\"button\" onclick=\"window.AvodAuthHostApi ? AvodAuthHostApi.postMessage('handleBackButton') : history.back()\">Back</button></p>")
                .append("</body></html>");
        return html.toString();
    }
}
