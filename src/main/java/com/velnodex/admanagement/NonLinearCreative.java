package com.velnodex.admanagement;

import com.velnodex.admanagement.util.CustomStringBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <h1>Brief</h1> The Class NonLinearCreative represents a VAST NonLinear creative for rendering and tracking.
 *
 */
public final class NonLinearCreative extends Creative
{

    /**
     * Resources (URI's) for this {@link NonLinearCreative}
     */
    public final EnumMap<Resource.ResourceType, Resource> resourcesByType = new EnumMap<>(Resource.ResourceType.class);

    /**
     * Properties for this {@link NonLinearCreative}
     */
    public final List<VASTProperty> properties;

    /**
     * {@link VideoClicks} for this {@link NonLinearCreative}
     */
    public final VideoClicks clicks;

    /**
     * Extra data map.
     */
    public Map<String, TrackingReport> extras;


    /**
     * a reference to {@link AnalyticBroker}
     */
    public final AnalyticBroker broker;

    /**
     * Instantiates a new {@link NonLinearCreative}.
     *
     * @param creativeData
     *            {@link AnalyticParser.CreativeData}
     * @param clicks
     *            the click tracking items
     * @param resources
     *            the List of Resources
     * @param broker
     *            the {@link AnalyticBroker}
     */
    public NonLinearCreative(final AnalyticParser.CreativeData creativeData, final VideoClicks clicks,
                             final ArrayList<Resource> resources, final AnalyticBroker broker)
    {
        super(creativeData);
        // A null clicks argument is replaced so toString can always format clicks.
        this.clicks = clicks != null ? clicks : new VideoClicks("", null, null);
        // Null interactive properties become an immutable empty list, so the loop in toString is
        // safe.
        this.properties = creativeData.interactiveProperties == null ? Collections.<VASTProperty>emptyList() : creativeData.interactiveProperties;
        this.extras = new HashMap<>();
        this.broker = broker;

        // A null resource list leaves the map empty.
        if (resources != null)
        {
            for (final Resource res : resources)
            {
                // Only one resource per type is kept; a later resource of the same type replaces
                // an earlier one.
                resourcesByType.put(res.type, res);
            }
        }
    }


    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("\n--- NonLinear Creative:");
        sb.append(CustomStringBuilder.format(clicks));

        if (!this.properties.isEmpty())
        {
            sb.append("\n - NonLinear Properties: ");
        }

        for (final VASTProperty property : this.properties)
        {
            sb.append("\n");
            sb.append(CustomStringBuilder.format(property));
        }

        if (this.resourcesByType.size() > 0)
        {
            sb.append("\n - NonLinear Resource(s): ");
        }

        // EnumMap iterates in ResourceType declaration order, not in input order.
        for (final Map.Entry<Resource.ResourceType, Resource> resource : this.resourcesByType.entrySet())
        {
            sb.append(CustomStringBuilder.format(resource.getValue()));
        }

        // The base Creative text comes last here, whereas LinearCreative places it before the
        // tracking events.
        return sb.append(super.toString()).toString();
    }

}
