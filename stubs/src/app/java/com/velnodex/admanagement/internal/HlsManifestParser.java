// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement.internal;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an HLS master playlist. The analytics URL comes from an #EXT-X-SESSION-DATA tag whose
 * DATA-ID names analytics (URI, else VALUE, resolved against the playlist URL); a playlist without
 * one gives no analytics URL. Playback stays on the playlist URL.
 */
public final class HlsManifestParser {
    private static final Pattern SESSION_DATA = Pattern.compile("#EXT-X-SESSION-DATA:(.*)");
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=\"([^\"]*)\"");

    private HlsManifestParser() {
    }

    /** Null when the text is not an HLS playlist. */
    public static PlaylistPayload parse(String url, String manifest) {
        if (manifest == null || !manifest.startsWith("#EXTM3U")) {
            return null;
        }
        String analyticsUrl = null;
        for (String line : manifest.split("\\r?\\n")) {
            Matcher tag = SESSION_DATA.matcher(line.trim());
            if (!tag.matches()) {
                continue;
            }
            String dataId = null, uri = null, value = null;
            Matcher attribute = ATTRIBUTE.matcher(tag.group(1));
            while (attribute.find()) {
                switch (attribute.group(1)) {
                    case "DATA-ID": dataId = attribute.group(2); break;
                    case "URI": uri = attribute.group(2); break;
                    case "VALUE": value = attribute.group(2); break;
                    default: break;
                }
            }
            if (dataId != null && dataId.toLowerCase().contains("analytics") && (uri != null || value != null)) {
                String target = uri != null ? uri : value;
                try {
                    analyticsUrl = URI.create(url).resolve(target).toString();
                } catch (IllegalArgumentException e) {
                    analyticsUrl = target;
                }
                break;
            }
        }
        return new PlaylistPayload(url, analyticsUrl, null);
    }
}
