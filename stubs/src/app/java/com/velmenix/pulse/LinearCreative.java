// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

import java.net.URL;
import java.util.ArrayList;

/** The linear (video) creative of an ad. */
final class LinearCreative extends BaseCreative {
    public final ArrayList<URL> clickTrackings = new ArrayList<>();
    public float duration;
    public ArrayList<MediaFile> mediaFiles = new ArrayList<>();
}
