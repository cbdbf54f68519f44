/*
 * Writes a Label into an Android Parcel and reads it back with Parceler, tracking instances in an
 * IdentityCollection so a Label referenced twice in one parcel is stored once. The icon Image goes
 * through Image$$Parcelable with the same map, and LabelSet$$Parcelable calls these static methods
 * for its two labels.
 */
package fi.welnevik.domain;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Label$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.Label> {

private fi.welnevik.domain.Label label$$0;

public Label$$Parcelable(fi.welnevik.domain.Label label) {
    label$$0 = label;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(label$$0, parcel, flags, new IdentityCollection());
}

public static void write(fi.welnevik.domain.Label label, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    
        int identity = identityMap.getKey(label);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(label));
    
            // Field order here is the wire format, and read must take the values in exactly this
            // sequence: logo int, flag as 1 or 0, color, icon, text, position name, tag name, text
            // color.
            parcel.writeInt(label.internalLogo);
            parcel.writeInt(label.internal ? 1 : 0);
            parcel.writeString(label.color);
            Image$$Parcelable.write(label.icon, parcel, flags, identityMap);
            parcel.writeString(label.text);
            // Enums are stored by name(), with null written for a null value, so a parcel holding
            // a constant name that no longer exists cannot be read.
            parcel.writeString(label.position == null ? null : label.position.name());
            parcel.writeString(label.tag != null ? label.tag.name() : null);
            parcel.writeString(label.textColor);
        }
    
}

@Override
public fi.welnevik.domain.Label getParcel() {
    return label$$0;
}

public static final Parcelable.Creator<Label$$Parcelable> CREATOR = new Creator<Label$$Parcelable>() {


    @Override
    public Label$$Parcelable createFromParcel(android.os.Parcel parcel) {
        return new Label$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Label$$Parcelable[] newArray(int size) {
        return new Label$$Parcelable[size];
    }
};

public static fi.welnevik.domain.Label read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (fi.welnevik.domain.Label) identityMap.get(identity);
    }
    int key = identityMap.reserve();
    fi.welnevik.domain.Label label = new fi.welnevik.domain.Label();
    identityMap.put(key, label);
    label.internalLogo = parcel.readInt();
    // Any value other than 1 reads as false.
    label.internal = (parcel.readInt()==1);
    label.color = parcel.readString();
    label.icon = Image$$Parcelable.read(parcel, identityMap);
    label.text = parcel.readString();
    String positionName = parcel.readString();
    // Enum.valueOf throws IllegalArgumentException for a name with no matching constant; a null
    // name gives a null position.
    label.position = positionName == null ? null : (fi.welnevik.domain.LabelPosition) Enum.valueOf(fi.welnevik.domain.LabelPosition.class, positionName);
    String tagName = parcel.readString();
    // A null tag name restores null rather than the field default DEFAULT; getTag still reports
    // DEFAULT in that case.
    label.tag = tagName == null ? null : (fi.welnevik.domain.Label.LabelTag) Enum.valueOf(fi.welnevik.domain.Label.LabelTag.class, tagName);
    label.textColor = parcel.readString();
    identityMap.put(identity, label);
    return label;
}

}
