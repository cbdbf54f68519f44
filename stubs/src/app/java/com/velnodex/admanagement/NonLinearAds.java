// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The NonLinearAds block of an advert: its creatives and the trackers they share. */
public final class NonLinearAds {
    public final Map<String, TrackingReport> nonLinearTrackers;
    public final List<NonLinearCreative> nonLinearCreatives;

    public NonLinearAds() {
        this(new HashMap<String, TrackingReport>(), new ArrayList<NonLinearCreative>());
    }

    public NonLinearAds(HashMap<String, TrackingReport> trackers, ArrayList<NonLinearCreative> creatives) {
        this.nonLinearTrackers = trackers;
        this.nonLinearCreatives = creatives;
    }

    @Override
    public String toString() {
        return "\n* NonLinear creative(s): " + nonLinearCreatives.size() + " " + nonLinearCreatives;
    }
}
