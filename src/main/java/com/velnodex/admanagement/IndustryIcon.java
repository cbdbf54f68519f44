package com.velnodex.admanagement;

import com.velnodex.admanagement.util.CustomStringBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The Class IndustryIcon represents the *Icon element from the VAST document specification.
 */
public final class IndustryIcon implements XmlValidation, CreativeEventHandler
{

    /**
     * Resources (URI's) for this {@link IndustryIcon}
     */
    public final EnumMap<Resource.ResourceType, Resource> resourcesByType = new EnumMap<>(Resource.ResourceType.class);

    /**
     * Properties for this {@link IndustryIcon}
     */
    public final List<VASTProperty> properties;

    /**
     * {@link VideoClicks} for this {@link IndustryIcon}
     */
    public final VideoClicks clicks;

    /**
     * {@link IconClickFallbackImage}'s for this {@link IndustryIcon}
     */
    public final List<IconClickFallbackImage> fallbackImages;

    public final AnalyticBroker broker;

    /**
     * Instantiates a new {@link IndustryIcon}.
     *
     * @param properties
     *            the List of Industry Icon properties
     * @param resources
     *            the List of Resources
     * @param clicks
     *            the click tracking items
     * @param fallbacks
     *            the List of fall back images
     * @param broker
     *            {@link AnalyticBroker}
     */
    public IndustryIcon(final ArrayList<VASTProperty> properties, final ArrayList<Resource> resources,
                        final VideoClicks clicks, final ArrayList<IconClickFallbackImage> fallbacks, final AnalyticBroker broker)
    {
        // A null list becomes an immutable empty list, so toString can iterate without null
        // checks. Such a list rejects additions.
        this.properties = properties == null ? Collections.<VASTProperty>emptyList() : properties;
        // Missing clicks are replaced with an empty VideoClicks, so toString never dereferences
        // null.
        this.clicks = clicks != null ? clicks : new VideoClicks();
        this.fallbackImages = fallbacks == null ? Collections.<IconClickFallbackImage>emptyList() : fallbacks;
        this.broker = broker;

        // A null resource list leaves the map empty.
        if (resources != null)
        {
            for (final Resource res : resources)
            {
                // Resources are keyed by type, so only one resource per type is kept. A later
                // resource of the same type replaces an earlier one.
                resourcesByType.put(res.type, res);
            }
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append(this.clicks.toString());

        if (!this.properties.isEmpty())
        {
            sb.append("\nIcon Properties: ");
        }

        for (final VASTProperty property : this.properties)
        {
            sb.append("\n");
            sb.append(CustomStringBuilder.format(property));
        }

        if (!this.resourcesByType.isEmpty())
        {
            sb.append("\nIcon Resource(s): ");
        }

        // EnumMap iterates in ResourceType declaration order (STATIC, HTML, IFRAME, UNKNOWN),
        // whatever order the resources were given in.
        for (final Map.Entry<Resource.ResourceType, Resource> resource : this.resourcesByType.entrySet())
        {
            sb.append(CustomStringBuilder.format(resource.getValue()));
        }

        if (!this.fallbackImages.isEmpty())
        {
            sb.append("\nIcon Click Fallback Images: ");
        }

        for (final IconClickFallbackImage fallbackImage : this.fallbackImages)
        {
            sb.append("\n");
            sb.append(CustomStringBuilder.format(fallbackImage));
        }

        return sb.toString();
    }


}
