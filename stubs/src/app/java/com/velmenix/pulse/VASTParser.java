// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads a VAST response into an ad: INVENTORY when it holds no Ad, otherwise a spot with its
 * wrapper URL (VASTAdTagURI), impression and error trackers and linear creatives (duration, click
 * trackings). The first Ad element is read.
 */
final class VASTParser {
    private VASTParser() {
    }

    static Ad parse(String vast, boolean passback) throws PulseException {
        Ad ad = new Ad();
        ad.type = Ad.Type.INVENTORY;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(vast));
            LinearCreative linear = null;
            int ads = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG && "Ad".equals(parser.getName())) {
                    break;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "Ad": ads++; ad.type = Ad.Type.STANDARD_SPOT; break;
                    case "VASTAdTagURI": ad.wrapperUrl = url(parser.nextText()); break;
                    case "Impression": track(ad.context, EventType.IMPRESSION, parser.nextText()); break;
                    case "Error": track(ad.context, ads == 0 ? EventType.INVENTORY : EventType.ERROR, parser.nextText()); break;
                    case "Linear": linear = new LinearCreative(); ad.linearCreatives.add(linear); break;
                    case "Duration": if (linear != null) linear.duration = seconds(parser.nextText()); break;
                    case "ClickTracking":
                        URL click = url(parser.nextText());
                        if (linear != null && click != null) linear.clickTrackings.add(click);
                        break;
                    default: break;
                }
            }
        } catch (Exception e) {
            throw new PulseException(14, "Invalid VAST response: " + e.getMessage());
        }
        return ad;
    }

    private static void track(SessionContext context, EventType type, String text) {
        URL url = url(text);
        if (url == null) {
            return;
        }
        EventKey key = new EventKey(type);
        TrackerSet set = context.trackers.get(key);
        if (set == null) {
            set = new TrackerSet();
            context.trackers.put(key, set);
        }
        set.urls.add(url);
    }

    private static URL url(String text) {
        try {
            return new URL(text.trim());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in seconds; 0 when malformed. */
    private static float seconds(String text) {
        String[] parts = text.trim().split(":");
        try {
            return parts.length == 3
                    ? Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Float.parseFloat(parts[2])
                    : 0f;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
