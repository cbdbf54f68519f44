// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement;

import java.util.ArrayList;
import java.util.List;

/** An image shown when an industry icon's click-through cannot be opened. */
public final class IconClickFallbackImage {
    public final List<VASTProperty> properties;
    public final String altText;
    public final Resource resource;

    public IconClickFallbackImage(ArrayList<VASTProperty> properties, String altText, Resource resource) {
        this.properties = properties;
        this.altText = altText;
        this.resource = resource;
    }

    @Override
    public String toString() {
        return " - Fallback image " + properties + " alt:" + altText + " " + resource;
    }
}
