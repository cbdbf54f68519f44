/*
 * Groups the tracking URLs to fire for one event name. The single-URL constructor starts the list
 * with that URL and the list constructor uses an empty event name. The copy constructor builds a
 * new list, so addUrl on the copy leaves the source unchanged.
 */
package com.velnodex.admanagement;

import java.util.ArrayList;

public final class TrackingReport
{
    public final String event;
    public final ArrayList<String> urls;

    public TrackingReport(String event, String url)
    {
        this.event = event;
        urls = new ArrayList();
        urls.add(url);
    }

    public final void addUrl(String url)
    {
        urls.add(url);
    }

    @Override
    public final String toString()
    {
        StringBuilder string = new StringBuilder();
        string.append("Event:");
        string.append(event);
        for (String url : (ArrayList<String>) urls)
        {
            string.append("\n").append(" - Url:").
                    append(url);

        }
        return string.toString();
    }

    public TrackingReport(TrackingReport source) {
        event = source.event;
        urls = new ArrayList(source.urls);
    }

    public TrackingReport(ArrayList companionTrackingUrls)
    {
        event = "";
        urls = new ArrayList(companionTrackingUrls);
    }
}
