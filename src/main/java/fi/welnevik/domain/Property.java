/*
 * Pairs a name with a value of any type and is parcelled through the Property$$Parcelable wrapper.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class Property {
    public String name;

    public Object value;

    /**
     * The reader in Property$$Parcelable creates instances through this no-argument constructor
     * before it sets name and value.
     */
    public Property() {
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Property{" +
                "name=" + name +
                "\'value" + value +
                "\'}";
    }

    public Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
