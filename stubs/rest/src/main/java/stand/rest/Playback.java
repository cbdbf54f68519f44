// Stand-in for the playback API (player_playback_endpoint): play/{assetId} answers per catalogue asset, and serves the clear stream itself.
package stand.rest;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET play/{assetId}[/preview]?service&device&device_model&protocol&drm&capabilities, optional "authorization: Bearer
 * {access token}": {metadata, playbackItem: {manifestUrl, type: DASH|HLS, isStitched, license: null}, items, trackingData, userTier}.
 * Errors are {errorCode, message, details: {title, isLive, expireDateTime, active_streams: [{os, platform, title, city}]}}:
 * 401 UNAUTHORIZED for a bad or ended token, 404 ASSET_NOT_FOUND, 403 ASSET_EXPIRED past the asset's playableUntil,
 * 403 ASSET_PLAYBACK_INVALID_GEO_LOCATION outside the asset's countries, 403 MISSING_SUBSCRIPTION when the asset's
 * upsell tier is not among the token's entitlements (a preview needs none), 403 STREAM_LIMIT_REACHED when the user
 * already streams on stand.stream.limit (2) other devices. Expiry and countries come from playback-rules.properties;
 * the caller's country is the X-Client-Country header, else -Dstand.country (FI).
 * GET media/{session}/manifest.mpd, master.m3u8, media_0.m3u8 and the segments: the 4 s clear clip (160x90 H.264,
 * two 2 s fMP4 segments; in HLS also two audio languages and a subtitle track, see Tracks) for a live playback session, and as media/trailer/ to anyone (the gateway's trailer address); a session idles out after stand.stream.idle ms (120000).
 * GET fallback/{name}.m3u8 and its segments: the same clip as an HLS media playlist, for the TV fallback page's streams.
 */
final class Playback {
    private static final String[] MEDIA = {"init.mp4", "seg-1.m4s", "seg-2.m4s"};
    private static final String MPD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" type=\"static\""
            + " mediaPresentationDuration=\"PT4.0S\" maxSegmentDuration=\"PT2.0S\" minBufferTime=\"PT4.0S\">\n"
            + " <Period id=\"0\" start=\"PT0.0S\">\n"
            + "  <AdaptationSet id=\"0\" contentType=\"video\" startWithSAP=\"1\" segmentAlignment=\"true\" frameRate=\"10/1\" maxWidth=\"160\" maxHeight=\"90\" par=\"16:9\">\n"
            + "   <Representation id=\"0\" mimeType=\"video/mp4\" codecs=\"avc1.42d00b\" bandwidth=\"20000\" width=\"160\" height=\"90\" sar=\"1:1\">\n"
            + "    <SegmentTemplate timescale=\"1000000\" duration=\"2000000\" initialization=\"init.mp4\" media=\"seg-$Number$.m4s\" startNumber=\"1\"/>\n"
            + "   </Representation>\n  </AdaptationSet>\n </Period>\n</MPD>\n";
    private static final String MASTER = "#EXTM3U\n#EXT-X-VERSION:7\n" + Tracks.MEDIA
            + "#EXT-X-STREAM-INF:BANDWIDTH=150000,RESOLUTION=160x90,CODECS=\"avc1.42d00b\",AUDIO=\"audio\",SUBTITLES=\"subs\"\nmedia_0.m3u8\n";
    private static final String MEDIA_PLAYLIST = "#EXTM3U\n#EXT-X-VERSION:6\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:1\n"
            + "#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MAP:URI=\"init.mp4\"\n#EXTINF:2.000000,\nseg-1.m4s\n#EXTINF:2.000000,\nseg-2.m4s\n#EXT-X-ENDLIST\n";
    private static final double STREAM_SECONDS = 4.0;

    private static final class Session {
        final String id = UUID.randomUUID().toString();
        final String userId;
        final String device;
        final String model;
        volatile long lastSeen = System.currentTimeMillis();

        Session(String userId, String device, String model) {
            this.userId = userId;
            this.device = device;
            this.model = model;
        }
    }

    private final Account account;
    private final Catalogue catalogue;
    private final String baseUrl;
    private final String imageUrl;
    private final Properties rules = new Properties();
    private final Map<String, byte[]> media = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final int streamLimit = Integer.getInteger("stand.stream.limit", 2);
    private final long idleMs = Long.getLong("stand.stream.idle", 120_000L);

    Playback(Account account, Catalogue catalogue, String baseUrl, String imageUrl) {
        this.account = account;
        this.catalogue = catalogue;
        this.baseUrl = baseUrl;
        this.imageUrl = imageUrl;
        try (InputStream in = Playback.class.getResourceAsStream("/playback-rules.properties")) {
            rules.load(in);
            for (String name : MEDIA) {
                try (InputStream file = Playback.class.getResourceAsStream("/media/" + name)) {
                    media.put(name, file.readAllBytes());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String[] parts = Http.path(exchange).substring(1).split("/");
        if (!"GET".equals(exchange.getRequestMethod())) {
            Http.error(exchange, 405, "GET only");
        } else if (parts.length >= 2 && parts.length <= 3 && parts[0].equals("play") && (parts.length == 2 || parts[2].equals("preview"))) {
            play(exchange, parts[1], parts.length == 3);
        } else if (parts.length == 3 && parts[0].equals("media")) {
            media(exchange, parts[1], parts[2]);
        } else if (parts.length == 2 && parts[0].equals("fallback")) {
            // The TV fallback page's streams (the app's bundled page names them): the clip as HLS, with no session.
            send(exchange, parts[1].endsWith(".m3u8") ? "media_0.m3u8" : parts[1]);
        } else {
            Http.error(exchange, 404, "no such endpoint");
        }
    }

    private void play(HttpExchange exchange, String assetId, boolean preview) throws IOException {
        Map<String, String> query = Http.query(exchange);
        String token = Http.bearer(exchange);
        Account.User user = token == null ? null : account.user(token);
        Catalogue.Asset asset = catalogue.asset(assetId);
        if (token != null && user == null) {
            fail(exchange, 401, "UNAUTHORIZED", "The access token is not valid", asset, null);
            return;
        }
        if (asset == null) {
            fail(exchange, 404, "ASSET_NOT_FOUND", "No asset " + assetId, null, null);
            return;
        }
        String until = rules.getProperty(assetId + ".playableUntil", asset.text("playableUntil"));
        if (until != null && Instant.parse(until).isBefore(Instant.now())) {
            fail(exchange, 403, "ASSET_EXPIRED", "The asset is no longer available", asset, Map.of("expireDateTime", until));
            return;
        }
        String countries = rules.getProperty(assetId + ".countries");
        String country = exchange.getRequestHeaders().getFirst("X-Client-Country");
        if (country == null) country = System.getProperty("stand.country", "FI");
        if (countries != null && !Arrays.asList(countries.split(",")).contains(country.toUpperCase())) {
            fail(exchange, 403, "ASSET_PLAYBACK_INVALID_GEO_LOCATION", "The asset is not available in " + country, asset, null);
            return;
        }
        String tier = asset.tier();
        if (tier != null && !preview && (user == null || !user.entitlements.contains(tier))) {
            fail(exchange, 403, "MISSING_SUBSCRIPTION", "The asset needs the " + tier + " subscription", asset, null);
            return;
        }
        String device = query.getOrDefault("device", "");
        String model = query.getOrDefault("device_model", "");
        long now = System.currentTimeMillis();
        sessions.values().removeIf(s -> now - s.lastSeen > idleMs);
        if (user != null) {
            sessions.values().removeIf(s -> user.id.equals(s.userId) && s.device.equals(device) && s.model.equals(model));
            List<Map<String, Object>> others = new ArrayList<>();
            for (Session s : sessions.values()) {
                if (!user.id.equals(s.userId)) continue;
                Map<String, Object> stream = new LinkedHashMap<>();
                stream.put("os", s.device.startsWith("android") ? "android" : s.device);
                stream.put("platform", s.device.endsWith("-tv") ? "bigscreen" : "mobile");
                stream.put("title", s.model);
                stream.put("city", null);
                others.add(stream);
            }
            if (others.size() >= streamLimit) {
                fail(exchange, 403, "STREAM_LIMIT_REACHED", "Streaming on " + others.size() + " other devices", asset,
                        Map.of("active_streams", others));
                return;
            }
        }
        Session session = new Session(user == null ? null : user.id, device, model);
        sessions.put(session.id, session);
        // A request for HLS gets the HLS stream, any other the DASH one; the answer's type tells the player which.
        boolean hls = query.getOrDefault("protocol", "").toLowerCase().contains("hls");

        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("title", asset.text("title"));
        String description = asset.text("synopsis") != null ? asset.text("synopsis") : asset.text("description");
        metadata.put("description", description != null ? description : asset.text("tagline"));
        metadata.put("duration", asset.data().has("duration") ? asset.data().get("duration").getAsDouble() : null);
        String image = asset.text("images");
        metadata.put("image", image == null ? null : imageUrl + "?source=" + URLEncoder.encode(image, StandardCharsets.UTF_8));
        metadata.put("isLive", asset.live());
        metadata.put("isClip", asset.kind().equals("clip"));
        metadata.put("type", asset.kind());
        metadata.put("seriesTitle", asset.seriesTitle());
        metadata.put("hideAds", false);
        metadata.put("isArchive", false);
        metadata.put("episodeNumber", asset.data().has("episodeNumber") ? asset.data().get("episodeNumber").getAsInt() : null);
        metadata.put("seasonNumber", asset.seasonNumber());

        Map<String, Object> playback = new LinkedHashMap<>();
        playback.put("manifestUrl", baseUrl + "media/" + session.id + (hls ? "/master.m3u8" : "/manifest.mpd"));
        playback.put("type", hls ? "HLS" : "DASH");
        playback.put("isStitched", false);
        playback.put("license", null);

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("metadata", metadata);
        answer.put("playbackItem", playback);
        // End credits over the stream's last second (type 8), in stream time; live streams have none.
        answer.put("items", asset.live() ? List.of() : List.of(Map.of("type", 8, "startTime", STREAM_SECONDS - 1.0, "endTime", STREAM_SECONDS)));
        // Tracking data for the player's analytics; each provider's part is left out (Wire needs none).
        answer.put("trackingData", Map.of());
        answer.put("userTier", user != null && !user.entitlements.isEmpty() ? "SVOD" : "AVOD");
        if (answer.get("userTier").equals("AVOD") && !(Boolean) metadata.get("hideAds")) adData(answer, assetId, asset);
        Http.json(exchange, 200, answer);
    }

    /** The ad tier's ad targeting (trackingData.pulse) and the ad breaks' bumpers, the clip of media/trailer/. */
    private void adData(Map<String, Object> answer, String assetId, Catalogue.Asset asset) {
        Map<String, Object> pulse = new LinkedHashMap<>();
        pulse.put("tags", asset.kind());
        pulse.put("shares", asset.seriesTitle() != null ? asset.seriesTitle().toLowerCase().replace(' ', '-') : assetId);
        pulse.put("flags", "");
        pulse.put("contentForm", asset.kind().equals("clip") ? "shortForm" : "longForm");
        pulse.put("contentId", assetId);
        answer.put("trackingData", Map.of("pulse", pulse));
        String bumper = baseUrl + "media/trailer/manifest.mpd";
        answer.put("bumpers", Map.of("start", bumper, "end", bumper, "prerollEnd", bumper));
    }

    private void media(HttpExchange exchange, String sessionId, String name) throws IOException {
        Session session = sessions.get(sessionId);
        // The trailer (the gateway's trailer address) is served to anyone, with no playback session.
        if (!sessionId.equals("trailer") && (session == null || System.currentTimeMillis() - session.lastSeen > idleMs)) {
            Http.error(exchange, 403, "no such playback session");
            return;
        }
        if (session != null) session.lastSeen = System.currentTimeMillis();
        send(exchange, name);
    }

    private void send(HttpExchange exchange, String name) throws IOException {
        switch (name) {
            case "manifest.mpd" -> Http.send(exchange, 200, "application/dash+xml", MPD.getBytes(StandardCharsets.UTF_8));
            case "master.m3u8" -> Http.send(exchange, 200, "application/vnd.apple.mpegurl", MASTER.getBytes(StandardCharsets.UTF_8));
            case "media_0.m3u8" -> Http.send(exchange, 200, "application/vnd.apple.mpegurl", MEDIA_PLAYLIST.getBytes(StandardCharsets.UTF_8));
            default -> {
                byte[] bytes = media.containsKey(name) ? media.get(name) : Tracks.file(name);
                String type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : name.endsWith(".vtt") ? "text/vtt" : "video/mp4";
                if (bytes == null) Http.error(exchange, 404, "no such file"); else Http.send(exchange, 200, type, bytes);
            }
        }
    }

    private static void fail(HttpExchange exchange, int status, String code, String message, Catalogue.Asset asset,
                             Map<String, Object> extra) throws IOException {
        Map<String, Object> details = new LinkedHashMap<>();
        if (asset != null) {
            details.put("title", asset.text("title"));
            details.put("isLive", asset.live());
        }
        if (extra != null) details.putAll(extra);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errorCode", code);
        body.put("message", message);
        body.put("details", details);
        Http.json(exchange, status, body);
    }
}
