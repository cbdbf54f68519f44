// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * Reads a VAST response into an ad: INVENTORY when it holds no Ad, otherwise a spot with its id, title,
 * wrapper URL (VASTAdTagURI), impression, error and viewability trackers, click-through, linear creatives
 * (duration, media files, click and event trackings) and non-linear ones (static resource, event trackings).
 * The first Ad element is read.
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
            NonLinearCreative nonLinear = null;
            BaseCreative creative = null;
            int ads = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG && "Ad".equals(parser.getName())) {
                    break;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "Ad": ads++; ad.type = Ad.Type.STANDARD_SPOT; ad.id = parser.getAttributeValue(null, "id"); break;
                    case "AdTitle": ad.title = parser.nextText().trim(); break;
                    case "Creative": ad.creativeId = parser.getAttributeValue(null, "id"); break;
                    case "VASTAdTagURI": ad.wrapperUrl = url(parser.nextText()); break;
                    case "Impression": track(ad.context, EventType.IMPRESSION, parser.nextText()); break;
                    case "Error": track(ad.context, ads == 0 ? EventType.INVENTORY : EventType.ERROR, parser.nextText()); break;
                    case "Viewable": case "NotViewable": case "ViewUndetermined":
                        track(ad.context, JsonUtil.parseTrackingEvent(parser.getName()), parser.nextText());
                        break;
                    case "Linear": linear = new LinearCreative(); ad.linearCreatives.add(linear); creative = linear; break;
                    case "NonLinear": nonLinear = new NonLinearCreative(); ad.nonLinearCreatives.add(nonLinear); creative = nonLinear; break;
                    case "Duration": if (linear != null) linear.duration = seconds(parser.nextText()); break;
                    case "MediaFile": if (linear != null) linear.mediaFiles.add(mediaFile(parser)); break;
                    case "StaticResource": if (nonLinear != null) nonLinear.content = new URI(parser.nextText().trim()).toString(); break;
                    case "ClickThrough": case "NonLinearClickThrough": ad.clickThrough = new URI(parser.nextText().trim()); break;
                    case "Tracking":
                        if (creative != null) {
                            track(creative.context, JsonUtil.parseTrackingEvent(parser.getAttributeValue(null, "event")), parser.nextText());
                        }
                        break;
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

    /** A MediaFile element: its attributes, and its text as the file's URI. */
    private static MediaFile mediaFile(XmlPullParser parser) throws Exception {
        MediaFile file = new MediaFile();
        file.delivery = parser.getAttributeValue(null, "delivery");
        file.mimeType = parser.getAttributeValue(null, "type");
        file.width = number(parser.getAttributeValue(null, "width"));
        file.height = number(parser.getAttributeValue(null, "height"));
        file.bitRate = number(parser.getAttributeValue(null, "bitrate"));
        file.uri = new URI(parser.nextText().trim());
        return file;
    }

    private static int number(String text) {
        return text == null ? 0 : Integer.parseInt(text.trim());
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
