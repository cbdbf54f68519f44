package com.velnodex.admanagement;

import android.text.TextUtils;

import com.velnodex.admanagement.util.ConversionUtils;
import com.velnodex.admanagement.util.CustomStringBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * <h1>Brief</h1> The Class LinearCreative represents a VAST linear creative for rendering and tracking.
 *
 */
public final class LinearCreative extends Creative
{

    /**
     * URI to linear asset
     */
    public final String assetUri;

    /**
     * Duration of this {@link LinearCreative}
     */
    public final long duration;

    /**
     * {@link TrackingReport}s for this {@link LinearCreative}
     */
    public final Map<String, TrackingReport> trackingEvents;

    /**
     * {@link VideoClicks} for this {@link LinearCreative}
     */
    public final VideoClicks clicks;

    /**
     * IndustryIcons attached to LinearCreative.
     */
    public final ArrayList<IndustryIcon> icons;

    /**
     * interactiveCreative for this {@link LinearCreative}
     */
    public final InteractiveCreative interactiveCreative;

    /**
     * skipOffset for this {@link LinearCreative}
     */
    public final String skipOffset;

    /**
     * a reference to {@link AnalyticBroker}
     */
    public final AnalyticBroker broker;

    /**
     * Instantiates a new {@link LinearCreative}.
     *
     * @param creativeData
     *            parsed ad data {@link com.velnodex.admanagement.AnalyticParser}
     * @param clicks
     *            the {@link VideoClicks}
     * @param interactiveCreative
     *            the {@link InteractiveCreative}, may be null
     * @param broker
     *            the {@link AnalyticBroker}
     */
    public LinearCreative(AnalyticParser.CreativeData creativeData, VideoClicks clicks,
                          final InteractiveCreative interactiveCreative, final AnalyticBroker broker)
    {
        super(creativeData);
        this.duration = ConversionUtils.parseTime(0, creativeData.duration);
        // Missing reports become an immutable empty map, so getTrackingReport returns null instead
        // of throwing.
        this.trackingEvents = creativeData.trackingReports == null ? Collections
                .<String, TrackingReport>emptyMap() : creativeData.trackingReports;
        // A null clicks argument is replaced so toString can always format clicks.
        this.clicks = clicks != null ? clicks : new VideoClicks("", null, null);
        // Taken as given, not defaulted. toString calls isEmpty on it, so it must be non-null.
        this.icons = creativeData.icons;
        // A null or empty media URL both become "", so assetUri is never null.
        this.assetUri = (!TextUtils.isEmpty(creativeData.mediaFileUrl)) ? creativeData.mediaFileUrl : "";
        this.interactiveCreative = interactiveCreative;
        this.skipOffset = creativeData.skipOffset;
        this.broker = broker;
    }

    /**
     * Retrieves {@link TrackingReport} from {@link #trackingEvents}
     *
     * @param key
     *            a supported event type
     * @return {@link TrackingReport}
     */
    public TrackingReport getTrackingReport(final String key)
    {
        // Returns null when no report is stored for the key.
        TrackingReport report = trackingEvents.get(key);
        return report;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        // The tracking section is omitted entirely when there are no events.
        if (this.trackingEvents.size() > 0)
        {
            sb.append("\n  ** Tracking events - ");

            for (final Map.Entry<String, TrackingReport> report : this.trackingEvents.entrySet())
            {
                // Formats the whole map entry, key and report together, one per line.
                sb.append(CustomStringBuilder.format("\n " + report.toString()));
            }
        }

        // Icons are built into a separate buffer because they are appended last, after the clicks.
        StringBuilder iconSb = new StringBuilder();

        if (!this.icons.isEmpty())
        {
            iconSb.append("\n  ** Industry Icon(s) - ");

            for (final IndustryIcon icon : this.icons)
            {
                iconSb.append(CustomStringBuilder.format(icon));
            }
        }

        // Output order is header, asset URI, interactive creative if present, base Creative
        // fields, skip offset, tracking events, clicks, then icons.
        StringBuilder toRet = new StringBuilder();
        toRet.append("\n--- Linear Creative:");
        toRet.append("\n - assetUri:");
        toRet.append(assetUri);
        if (interactiveCreative != null)
        {
            toRet.append(interactiveCreative);
        }
        toRet.append(super.toString());

        // The skip offset is printed only when it is non-null and non-empty.
        if (!TextUtils.isEmpty(skipOffset))
        {
            toRet.append("\n - SkipOffset:");
            toRet.append(skipOffset);
        }
        toRet.append(sb);
        toRet.append(CustomStringBuilder.format(clicks));
        toRet.append(iconSb);
        return toRet.toString();
    }
}
