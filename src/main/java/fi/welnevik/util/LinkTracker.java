package fi.welnevik.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The query parameters of the last links the older app was opened with, until analytics sends them with the next page
 * view and resets them.
 */
public class LinkTracker {
    public static final LinkTracker INSTANCE = new LinkTracker();

    private final Map<String, Object> params = new HashMap<>();

    public synchronized void track(Uri uri) {
        if (uri == null || uri.isOpaque()) {
            return;
        }
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
    }

    public synchronized Map<String, Object> getParams() {
        return new HashMap<>(params);
    }

    public synchronized void reset() {
        params.clear();
    }
}
