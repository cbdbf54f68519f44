/*
 * Builds one advert from parsed VAST data. It splits the combined id, swaps missing optional
 * collections for empty ones and missing non-linear or companion data for default objects, and
 * keeps the wrapper lineage only when every link is identified. Progress events are stored in a
 * sorted map keyed by offsets derived from the linear creative's duration. getDuration supplies
 * the figure used both in toString's dump and by AdBreak.findAdvertAt through the creative
 * duration and offset.
 */
package com.velnodex.admanagement;

import com.velnodex.admanagement.util.CustomStringBuilder;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The advert data
 */
public final class Advert implements XmlValidation, AdvertEventHandler {
    public static final int DEFAULT_FLAG = 0;

    static {
        // Maps each of the three viewable events to its display name.
        EnumMap<AdvertEventHandler.ViewableEvent, String> viewableEventMap
                = new EnumMap( AdvertEventHandler.ViewableEvent.class );
        viewableEventMap.put( AdvertEventHandler.ViewableEvent.VIEWABLE, "Viewable" );
        viewableEventMap.put( AdvertEventHandler.ViewableEvent.NOT_VIEWABLE, "NotViewable" );
        viewableEventMap.put( AdvertEventHandler.ViewableEvent.VIEW_UNDETERMINED, "ViewUndetermined" );
    }

    /**
     * Advert unit ID.
     */
    public final String adUnitId;
    /**
     * Advert ID.
     */
    public final String adId;
    /**
     * Additional properties set in VAST.
     */
    public final List<VASTProperty> properties;
    /**
     * Linear advert data.
     */
    public final LinearCreative linearCreative;
    /**
     * Non linear advert data.
     */
    public final NonLinearAds nonLinearAds;
    /**
     * Companion advert data.
     */
    public final CompanionAds companionAds;

    /**
     * Keys are offsets in the linear creative's duration units. addProgressEvent keeps them unique
     * by bumping collisions upward, and the TreeMap keeps them in ascending order.
     */
    public final TreeMap<Integer, String> progressEvents = new TreeMap<Integer, String>();  ///< event names keyed by offset

    public TrackingReport impressions; ///< impression report, if any
    public final TrackingReport errors; ///< error report
    public final Map viewableEvents;
    public final List verifications;

    /**
     * The ad's sequence number within the adbreak.
     */
    public final int sequence;
    /**
     * The ad's type.
     */
    public final String adType;
    public final boolean filler; ///< flagged as a filler advert

    public final XmlNode extensions;

    public final boolean hasNoDuration; ///< when set the advert reports no duration

    /**
     * This is the advert's start within its break timeline; AdBreak.findAdvertAt matches a time t
     * when offset <= t < offset + linear duration.
     */
    public long offset;

    /**
     * The wrapper chain this advert came through, or null when there was no wrapper or any link
     * had an empty identifier.
     */
    public final AdvertWrapper lineage;

    public boolean viewed;

    public AnalyticBroker analyticBroker;

    public final HashMap cache = new HashMap();

    /**
     * Optional inputs are normalised here, so toString can iterate properties, viewableEvents and
     * verifications without null checks; linearCreative, impressions and errors are kept as given.
     */
    public Advert(final AnalyticParser.AdvertData advert) {
        final String advertId = advert.id;

        if (advertId == null) {
            this.adId = this.adUnitId = "";
        } else {
            // The id is expected as adId_YO_adUnitId, so "abc_YO_123" gives adId "abc" and
            // adUnitId "123". "abc", "abc_YO_" (trailing empty part dropped) and "a_YO_b_YO_c"
            // (three parts) all leave both ids empty.
            final String[] idComponents = advertId.split("_YO_");
            if ( idComponents.length == 2 ) {
                this.adId = idComponents[0];
                this.adUnitId = idComponents[1];
            } else {
                this.adId = this.adUnitId = "";
            }
        }

        this.properties = advert.properties == null ? Collections.emptyList() : advert.properties;
        // linearCreative may be null for non-linear adverts; getDuration and toString check
        // hasNoDuration before reading it.
        this.linearCreative = advert.linearCreative;
        this.nonLinearAds = advert.nonLinearAds == null ? new NonLinearAds() : advert.nonLinearAds;
        this.companionAds = advert.companionAds == null ? new CompanionAds() : advert.companionAds;
        // impressions and errors may stay null; toString prints NONE for either one in that case.
        this.impressions = advert.impressionReport;
        this.errors = advert.errorReport;
        this.viewableEvents = advert.viewableTrackers == null ? Collections.emptyMap() : advert.viewableTrackers;
        this.verifications = advert.verifications == null ? Collections.emptyList() : advert.verifications;
        this.sequence = advert.sequence;
        this.adType = advert.adType;
        this.hasNoDuration = advert.isNonLinearAd;
        this.filler = advert.filler;

        // the lineage is kept only when no wrapper in the chain has an empty identifier
        AdvertWrapper parent = advert.wrapper;
        boolean wrapped = parent != null;

        // For example, a chain A("x") to B("y") keeps A as the lineage head, while A("x") to B("")
        // drops the whole lineage.
        while (parent != null) {
            if (parent.identifier.isEmpty()) {
                wrapped = false;
                break;
            }
            parent = parent.nestedWrapper;
        }

        this.lineage = wrapped ? advert.wrapper : null;
        this.extensions = advert.extensionNode;
        this.analyticBroker = null;
        this.viewed = false;
    }

    /**
     * Non-linear adverts report 0; otherwise the linear creative's duration is widened to long.
     */
    public final long getDuration() {
        return this.hasNoDuration ? 0L : this.linearCreative.duration;
    }

    public final void addProgressEvent(double progress, String event) {
        // progress is a fraction of the creative duration, cast toward zero, so 0.25 of a 30000
        // duration gives offset 7500; this reads linearCreative without the hasNoDuration check.
        int offset = (int)(progress * this.linearCreative.duration);

        // A collision shifts the key up by one until a free key is found. Two events at 0.5 of
        // 30000 land on 15000 and 15001, and neither overwrites the other.
        while (this.progressEvents.containsKey(offset)) {
            ++offset;
        }
        this.progressEvents.put(offset, event);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        Iterator iterator;
        // Filler adverts print only their duration and skip every other section.
        if (this.filler) {
            builder.append("\n--- Advert ---");
            builder.append("\n - Filler duration:").append(this.getDuration()).append("\n");
        } else {
            builder.append("\n--- Advert ---\n ID:").append(this.adUnitId)
                    .append("(").append(this.adId)
                    .append(") duration:").append( this.getDuration() )
                    .append(" sequence:").append( this.sequence )
                    .append(" adtype:").append(this.adType);
            iterator = this.properties.iterator();

            while (iterator.hasNext()) {
                VASTProperty property = (VASTProperty) iterator.next();
                builder.append("\n");
                builder.append( CustomStringBuilder.format(property) );
            }

            if (this.extensions != null) {
                builder.append("\n * Extensions:\n");
                builder.append( CustomStringBuilder.format(this.extensions) );
            }

            if (this.lineage != null) {
                builder.append("\n * Lineage -\n");
                builder.append( CustomStringBuilder.format(this.lineage) );
            }

            // Impression URLs are listed one per line; with no report, NONE follows the header
            // directly.
            StringBuilder impressions = new StringBuilder("\n* Impression(s):");
            if (this.impressions != null) {
                iterator = Collections.unmodifiableList(this.impressions.urls).iterator();

                while(iterator.hasNext()) {
                    String url = (String)iterator.next();
                    impressions.append( CustomStringBuilder.format("\n - " + url) );
                }
            } else {
                impressions.append("NONE");
            }

            StringBuilder viewable = new StringBuilder("\n* Viewable Impression(s):");
            StringBuilder viewEventBuilder = new StringBuilder();

            // An empty viewable map also prints NONE; each entry prints as key=value.
            if (this.viewableEvents.size() > 0) {
                iterator = this.viewableEvents.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry pair = (Map.Entry)iterator.next();
                    viewEventBuilder.append(CustomStringBuilder.format("\n " + pair.toString()));
                }
            } else {
                viewEventBuilder.append("NONE");
            }

            viewable.append( viewEventBuilder.toString() );

            StringBuilder adVerifications = new StringBuilder("\n* Ad Verification(s):");
            // The whole verification list is rendered in one call by the shared formatter.
            adVerifications.append( CustomStringBuilder.format(this.verifications) );

            StringBuilder errorReports = new StringBuilder("\n* Error(s):");
            if (this.errors != null) {
                iterator = Collections.unmodifiableList(this.errors.urls).iterator();

                while(iterator.hasNext()) {
                    String url = (String)iterator.next();
                    errorReports.append( CustomStringBuilder.format("\n - " + url) );
                }
            } else {
                errorReports.append("NONE");
            }

            // Sections go in a fixed order: impressions, viewable, verifications and errors, then
            // the creatives.
            builder.append( CustomStringBuilder.format(impressions) );
            builder.append( CustomStringBuilder.format(viewable) );
            builder.append( CustomStringBuilder.format(adVerifications) );
            builder.append( CustomStringBuilder.format(errorReports) );

            // Linear creative details are skipped for non-linear adverts, so a missing linear
            // creative is never formatted.
            if (!this.hasNoDuration) {
                builder.append( CustomStringBuilder.format(this.linearCreative) );
            }

            builder.append( CustomStringBuilder.format(this.nonLinearAds) );
            builder.append( CustomStringBuilder.format(this.companionAds) );
        }

        return builder.toString();
    }
}
