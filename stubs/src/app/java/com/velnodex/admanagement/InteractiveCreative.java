// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement;

import java.util.ArrayList;
import java.util.List;

/** The InteractiveCreativeFile of a linear creative and the non-linear creatives sharing its apiFramework. */
public final class InteractiveCreative {
    public final String url;
    public final List<VASTProperty> properties;
    public final AnalyticBroker broker;
    public final TrackingReport trackingReport;
    public List<NonLinearCreative> nonLinearCreatives = new ArrayList<>();

    public InteractiveCreative(String url, ArrayList<VASTProperty> properties, AnalyticBroker broker, TrackingReport trackingReport) {
        this.url = url;
        this.properties = properties;
        this.broker = broker;
        this.trackingReport = trackingReport;
    }

    @Override
    public String toString() {
        return "\n * Interactive creative: " + url + " " + properties;
    }
}
