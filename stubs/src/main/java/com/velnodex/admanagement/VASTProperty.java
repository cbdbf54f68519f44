// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement;

import java.util.HashMap;
import java.util.Map;

/** A VAST element kept as name, text value and attributes. */
public class VASTProperty {
    public final String name;
    public String value;
    public final Map<String, String> attributes = new HashMap<>();

    public VASTProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** With one attribute, e.g. ("AdSystem", "x", "version", "4.2"); a null attribute value is left out. */
    public VASTProperty(String name, String value, String attributeName, String attributeValue) {
        this(name, value);
        if (attributeName != null && attributeValue != null) {
            attributes.put(attributeName, attributeValue);
        }
    }

    @Override
    public String toString() {
        return name + (attributes.isEmpty() ? "" : " " + attributes) + ": " + value;
    }
}
