// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The tracking URLs of an ad, creative or pod by event, and the errors reported on it. */
final class SessionContext {
    public final HashMap<EventKey, TrackerSet> trackers = new HashMap<>();
    public final ArrayList<TrackingError.ErrorKind> errors = new ArrayList<>();

    /** Adds a tracking URL for the event; primary URLs go to urls, others to additionalUrls. */
    public void add(EventType type, URL url, boolean primary) {
        addCustom(new EventKey(type), url, primary);
    }

    /** Same as add, under a key of its own such as a named custom event. */
    public void addCustom(EventKey key, URL url, boolean primary) {
        if (url == null) {
            return;
        }
        TrackerSet set = trackers.get(key);
        if (set == null) {
            set = new TrackerSet();
            trackers.put(key, set);
        }
        (primary ? set.urls : set.additionalUrls).add(url);
    }

    public TrackerSet getTrackers(EventType type) {
        return trackers.get(new EventKey(type));
    }

    /** Adds the other context's tracking URLs to this one's, event by event. */
    public void merge(SessionContext other) {
        for (Map.Entry<EventKey, TrackerSet> entry : other.trackers.entrySet()) {
            TrackerSet set = trackers.get(entry.getKey());
            if (set == null) {
                set = new TrackerSet();
                trackers.put(entry.getKey(), set);
            }
            set.urls.addAll(entry.getValue().urls);
            set.additionalUrls.addAll(entry.getValue().additionalUrls);
        }
    }

    /** Adds the URLs the other context has under fromKey to this context under toKey. */
    public void copyTrackers(SessionContext from, EventKey fromKey, EventKey toKey) {
        TrackerSet source = from.trackers.get(fromKey);
        if (source == null) {
            return;
        }
        TrackerSet target = trackers.get(toKey);
        if (target == null) {
            target = new TrackerSet();
            trackers.put(toKey, target);
        }
        target.urls.addAll(source.urls);
    }

    public void reportError(TrackingError.ErrorKind kind) {
        errors.add(kind);
    }
}
