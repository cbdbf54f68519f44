/*
 * Builds a companion creative from parsed data, supplied clicks, resources and trackers, and
 * renders it for inspection. Missing properties, trackers and clicks are replaced by empty or
 * default values. Resources are indexed by type in an EnumMap. Child nodes of the companion node
 * are merged into the extension node inherited from Creative, and toString appends the base
 * summary last.
 */
package com.velnodex.admanagement;

import com.velnodex.admanagement.util.CustomStringBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Companion creative from a companion ad
 */
public final class CompanionCreative extends Creative {
    public final List<VASTProperty> properties;

    public final String altText; ///< companion alt text

    public final Map trackingUrls;
    public final EnumMap<Resource.ResourceType,Resource> resourcesByType = new EnumMap<>(Resource.ResourceType.class);

    public final VideoClicks clicks;

    public final AnalyticBroker analyticBroker;

    public CompanionCreative(final AnalyticParser.CreativeData creative, final VideoClicks videoClicks,
                      final ArrayList<Resource> resources, final HashMap trackers, final AnalyticBroker analytic) {
        super(creative);
        // A null property list or tracker map becomes an empty immutable collection, and null
        // clicks become a default VideoClicks, so toString can use them without checks.
        this.properties = creative.interactiveProperties == null ? Collections.emptyList() : creative.interactiveProperties;
        this.altText = creative.altText;
        this.trackingUrls = trackers == null ? Collections.emptyMap() : trackers;
        this.clicks = videoClicks == null ? new VideoClicks() : videoClicks;

        this.analyticBroker = analytic;

        // A later resource of the same type replaces an earlier one, so each type holds at most
        // one resource; resources itself must be non-null.
        for ( Resource r : resources ) {
            this.resourcesByType.put( r.type, r );
        }

        // Children are added to the inherited extensions node, which must be non-null whenever
        // companionNode is present.
        if ( creative.companionNode != null ) {
            for ( XmlNode ext : Collections.unmodifiableList(creative.companionNode.children) ) {
                this.extensions.children.add( ext );
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("\n--- Companion ---\n");

        for ( VASTProperty vp : properties ) {
            builder.append("\n");
            builder.append( CustomStringBuilder.format(vp) );
        }

        builder.append( CustomStringBuilder.format("\nAlt Text: " + this.altText) );
        builder.append( CustomStringBuilder.format(this.clicks) );
        // EnumMap iterates in ResourceType declaration order, so resources print in a stable
        // order.
        for ( Map.Entry<Resource.ResourceType,Resource> res : resourcesByType.entrySet() )
            builder.append( CustomStringBuilder.format(res.getValue()) );

        // The Creative summary of ids, parameters, universal ids and extensions closes the dump.
        builder.append( super.toString() );
        return builder.toString();
    }
}
