// Stand-in for the vote backend (vote_api_url): votes per signed-in user on the catalogue's polls, and their results.
package stand.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints (paths under vote_api_url):
 * GET surveys/{surveyId}/votes (Bearer): the user's votes {data: {id, votes: {optionId: count}}};
 * GET surveys/{surveyId}/result: {data: {id, votes: [{optionId, percentage}]}} over all users' votes;
 * POST votes (Bearer) {data: {surveyId, options: [{alternativeId, vote}]}}: {message, state: {votes: {optionId: count}}},
 *   404 for an unknown poll or option, 403 for a poll that is not ACTIVE, 429 past the poll's maxVotesPerOption.
 */
final class Votes {
    private final Account account;
    private final Catalogue catalogue;
    /** surveyId → userId → optionId → votes. */
    private final Map<String, Map<String, Map<String, Integer>>> votes = new ConcurrentHashMap<>();

    Votes(Account account, Catalogue catalogue) {
        this.account = account;
        this.catalogue = catalogue;
    }

    void handle(HttpExchange exchange) throws IOException {
        String[] parts = Http.path(exchange).substring(1).split("/");
        if (parts.length == 3 && parts[0].equals("surveys") && "GET".equals(exchange.getRequestMethod())) {
            JsonObject poll = catalogue.poll(parts[1]);
            if (poll == null) {
                Http.error(exchange, 404, "unknown survey");
            } else if (parts[2].equals("votes")) {
                Account.User user = account.user(Http.bearer(exchange));
                if (user == null) {
                    Http.error(exchange, 401, "invalid access token");
                    return;
                }
                Http.json(exchange, 200, Map.of("data", Map.of("id", parts[1], "votes", ballot(parts[1], user.id))));
            } else if (parts[2].equals("result")) {
                Map<String, Integer> totals = new LinkedHashMap<>();
                for (JsonElement option : poll.getAsJsonArray("options")) totals.put(option.getAsJsonObject().get("id").getAsString(), 0);
                votes.getOrDefault(parts[1], Map.of()).values().forEach(b -> b.forEach((o, n) -> totals.merge(o, n, Integer::sum)));
                int sum = totals.values().stream().mapToInt(Integer::intValue).sum();
                List<Map<String, Object>> result = totals.entrySet().stream()
                        .map(e -> Map.<String, Object>of("optionId", e.getKey(), "percentage", sum == 0 ? 0 : Math.round(100f * e.getValue() / sum)))
                        .toList();
                Http.json(exchange, 200, Map.of("data", Map.of("id", parts[1], "votes", result)));
            } else {
                Http.error(exchange, 404, "no such endpoint");
            }
        } else if (Http.is(exchange, "POST", "/votes")) {
            Account.User user = account.user(Http.bearer(exchange));
            if (user == null) {
                Http.error(exchange, 401, "invalid access token");
                return;
            }
            JsonObject body = Http.jsonBody(exchange);
            JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
            String surveyId = Http.str(data, "surveyId");
            JsonObject poll = surveyId == null ? null : catalogue.poll(surveyId);
            if (poll == null) {
                Http.error(exchange, 404, "unknown survey");
                return;
            }
            if (!"ACTIVE".equals(Http.str(poll, "status"))) {
                Http.error(exchange, 403, "the poll is closed");
                return;
            }
            int max = poll.has("rules") ? poll.getAsJsonObject("rules").get("maxVotesPerOption").getAsInt() : 1;
            Map<String, Integer> ballot = ballot(surveyId, user.id);
            synchronized (ballot) {
                Map<String, Integer> next = new LinkedHashMap<>(ballot);
                for (JsonElement element : data.has("options") ? data.getAsJsonArray("options") : new com.google.gson.JsonArray()) {
                    String option = Http.str(element.getAsJsonObject(), "alternativeId");
                    boolean known = false;
                    for (JsonElement o : poll.getAsJsonArray("options")) known |= o.getAsJsonObject().get("id").getAsString().equals(option);
                    if (!known) {
                        Http.error(exchange, 404, "unknown option " + option);
                        return;
                    }
                    int count = next.getOrDefault(option, 0) + Math.max(0, element.getAsJsonObject().get("vote").getAsInt());
                    if (count > max) {
                        Http.error(exchange, 429, "at most " + max + " votes per option");
                        return;
                    }
                    next.put(option, count);
                }
                ballot.putAll(next);
                Http.json(exchange, 200, Map.of("message", "Vote registered", "state", Map.of("votes", new LinkedHashMap<>(ballot))));
            }
        } else {
            Http.error(exchange, 404, "no such endpoint");
        }
    }

    private Map<String, Integer> ballot(String surveyId, String userId) {
        return votes.computeIfAbsent(surveyId, s -> new ConcurrentHashMap<>()).computeIfAbsent(userId, u -> new LinkedHashMap<>());
    }
}
