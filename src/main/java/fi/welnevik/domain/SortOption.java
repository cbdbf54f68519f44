/*
 * Pairs a name with a value string; the no-argument constructor lets Parceler create an empty
 * instance before filling the public fields.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel
public class SortOption {
    public String name;
    public String value;

    public SortOption() {
        // Required by @Parcel annotation
    }

    public SortOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
