// Stand-in for the content catalogue behind the playback and vote backends: the gateway stand-in's data.json, read as assets and polls.
package stand.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Catalogue {
    /** One playable item: kind is movie, episode, clip, sportevent or channel. */
    record Asset(String id, String kind, JsonObject data, String seriesTitle, Integer seasonNumber) {
        String text(String key) {
            JsonElement value = data.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        /** The entitlement the asset needs (its upsell tier), or null when it is free. */
        String tier() {
            JsonElement upsell = data.get("upsell");
            return upsell != null && upsell.isJsonObject() && upsell.getAsJsonObject().has("tierId")
                    ? upsell.getAsJsonObject().get("tierId").getAsString() : null;
        }

        boolean live() {
            return kind.equals("channel") || (data.has("isLiveContent") && data.get("isLiveContent").getAsBoolean());
        }
    }

    private final Map<String, Asset> assets = new HashMap<>();
    private final Map<String, JsonObject> polls = new HashMap<>();

    Catalogue() {
        JsonObject root;
        try (InputStream in = Catalogue.class.getResourceAsStream("/gateway/data.json")) {
            if (in == null) throw new IllegalStateException("gateway/data.json missing from the classpath");
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, String> seriesTitles = new HashMap<>();
        root.getAsJsonArray("series").forEach(s -> seriesTitles.put(id(s), s.getAsJsonObject().get("title").getAsString()));
        Map<String, String> seriesOfEpisode = new HashMap<>();
        Map<String, Integer> seasonOfEpisode = new HashMap<>();
        for (JsonElement season : root.getAsJsonArray("seasons")) {
            JsonObject s = season.getAsJsonObject();
            String digits = s.get("title").getAsString().replaceAll("\\D", "");
            for (JsonElement episode : s.getAsJsonArray("episodes")) {
                seriesOfEpisode.put(episode.getAsString(), seriesTitles.get(s.get("seriesId").getAsString()));
                if (!digits.isEmpty()) seasonOfEpisode.put(episode.getAsString(), Integer.parseInt(digits));
            }
        }
        add(root, "movies", "movie", Map.of(), Map.of());
        add(root, "episodes", "episode", seriesOfEpisode, seasonOfEpisode);
        add(root, "clips", "clip", Map.of(), Map.of());
        add(root, "sportEvents", "sportevent", Map.of(), Map.of());
        add(root, "channels", "channel", Map.of(), Map.of());
        root.getAsJsonArray("polls").forEach(p -> polls.put(id(p), p.getAsJsonObject()));
    }

    private void add(JsonObject root, String list, String kind, Map<String, String> series, Map<String, Integer> seasons) {
        for (JsonElement item : root.getAsJsonArray(list)) {
            String id = id(item);
            assets.put(id, new Asset(id, kind, item.getAsJsonObject(), series.get(id), seasons.get(id)));
        }
    }

    private static String id(JsonElement item) {
        return item.getAsJsonObject().get("id").getAsString();
    }

    Asset asset(String id) {
        return assets.get(id);
    }

    JsonObject poll(String id) {
        return polls.get(id);
    }
}
