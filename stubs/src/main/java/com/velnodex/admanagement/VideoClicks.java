// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement;

import java.util.Collections;
import java.util.List;

/** Click-through URL and the click and view tracking URLs of a creative or icon. */
public class VideoClicks {
    public final String clickThroughUrl;
    public final List<String> clickTrackingUrls;
    public final List<String> viewTrackingUrls;

    public VideoClicks() {
        this(null, null, null);
    }

    public VideoClicks(String clickThroughUrl, List<String> clickTrackingUrls, List<String> viewTrackingUrls) {
        this.clickThroughUrl = clickThroughUrl;
        this.clickTrackingUrls = clickTrackingUrls == null ? Collections.<String>emptyList() : clickTrackingUrls;
        this.viewTrackingUrls = viewTrackingUrls == null ? Collections.<String>emptyList() : viewTrackingUrls;
    }

    @Override
    public String toString() {
        return "ClickThrough: " + clickThroughUrl + "\nClickTracking: " + clickTrackingUrls + "\nViewTracking: " + viewTrackingUrls;
    }
}
