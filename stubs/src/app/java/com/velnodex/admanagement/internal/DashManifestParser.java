// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement.internal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;

/**
 * Reads a DASH MPD. The playback URL is its Location element, if any; the analytics URL is the
 * value of an MPD-level SupplementalProperty whose schemeIdUri names analytics.
 */
public final class DashManifestParser {
    private DashManifestParser() {
    }

    /** Null when the bytes are not an MPD document. */
    public static PlaylistPayload parse(byte[] manifest) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(manifest), null);
            boolean mpd = false;
            String location = null, analyticsUrl = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("MPD".equals(name)) {
                    mpd = true;
                } else if ("Location".equals(name) && parser.getDepth() == 2) {
                    location = parser.nextText().trim();
                } else if ("SupplementalProperty".equals(name) && parser.getDepth() == 2) {
                    String scheme = parser.getAttributeValue(null, "schemeIdUri");
                    if (scheme != null && scheme.toLowerCase().contains("analytics")) {
                        analyticsUrl = parser.getAttributeValue(null, "value");
                    }
                }
            }
            return mpd ? new PlaylistPayload(location, analyticsUrl, null) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
