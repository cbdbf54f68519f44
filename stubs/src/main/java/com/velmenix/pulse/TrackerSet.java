// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

import java.net.URL;
import java.util.ArrayList;

/** The URLs to call when an event happens, and whether they were called. */
final class TrackerSet {
    public final ArrayList<URL> urls = new ArrayList<>();
    public final ArrayList<URL> additionalUrls = new ArrayList<>();
    public boolean fired;
}
