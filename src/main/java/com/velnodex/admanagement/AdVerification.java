/*
 * Packages one ad verification entry and renders it as a readable multi-line dump. The vendor,
 * resource list, tracker map and parameters come straight from parsed advert data. Each instance
 * creates its own event source, and the analytics broker is left unset for later assignment.
 */
package com.velnodex.admanagement;

import com.velnodex.admanagement.util.CustomStringBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The advert verification data
 */
public final class AdVerification implements XmlValidation, VerificationEventHandler {
    /**
     *  The verification vendor
     */
    public final String vendor;
    public final List<VASTProperty> resources;
    public final Map events;
    /**
     *  The verification parameters
     */
    public final String parameters;
    public final EventSource eventSource;

    /**
     * {@hide}
     */
    public AnalyticBroker analytics;

    /**
     * {@hide}
     */
    public AdVerification(AnalyticParser.AdvertData advert) {
        // These are reference assignments from the parser data, so the lists and maps here are the
        // same objects the parser produced.
        this.vendor = advert.vendor;
        this.resources = advert.apiResources;
        this.events = advert.verificationTrackers;
        this.parameters = advert.verificationParameters;
        this.eventSource = new EventSource();
    }

    /**
     * Returns readable metadata
     * @return The metadata information
     * */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n--- Ad Verification:");
        builder.append("\n - Vendor:").append(vendor);
        builder.append("\n - Resources:");
        // resources must be non-null, because the constructor stores the parser's list as given; a
        // null list would make this loop throw.
        for (VASTProperty vp : this.resources) {
            builder.append("\n").append( CustomStringBuilder.format(vp) );
        }

        StringBuilder eventBuilder = new StringBuilder();
        // The events header appears only when at least one tracker exists; the Resources header,
        // by contrast, is always printed.
        if (this.events.size() > 0) {
            eventBuilder.append("\n - Verification events:");
            Iterator iterator = this.events.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry pair = (Map.Entry)iterator.next();
                // Each entry prints in Map.Entry form, such as key=value, and goes through the
                // shared formatter.
                eventBuilder.append(CustomStringBuilder.format("\n " + pair.toString()));
            }
        }

        builder.append( eventBuilder );

        // A null parameters value is appended as the text null.
        builder.append("\n - VerificationParameters:").append(parameters);
        return builder.toString();
    }
}
