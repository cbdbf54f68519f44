/*
 * Writes a LabelSet, its normal label and then its large label, to an Android Parcel and reads it
 * back. Each label is handed to Label$$Parcelable with the same IdentityCollection.
 */
package fi.welnevik.domain;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class LabelSet$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.LabelSet> {

private fi.welnevik.domain.LabelSet labelSet$$0;

public LabelSet$$Parcelable(fi.welnevik.domain.LabelSet labelSet) {
    labelSet$$0 = labelSet;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(labelSet$$0, parcel, flags, new IdentityCollection());
}

public static void write(fi.welnevik.domain.LabelSet labelSet, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    
        // A LabelSet that has already been written is stored only as its id, so a set reached
        // twice in one parcel is read back as one instance.
        int identity = identityMap.getKey(labelSet);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(labelSet));
    
            // If normal and large are the same Label instance, the second write emits just that
            // label's id, and the read returns the same object for both.
            Label$$Parcelable.write(labelSet.normal, parcel, flags, identityMap);
            Label$$Parcelable.write(labelSet.large, parcel, flags, identityMap);
        }
    
}

@Override
public fi.welnevik.domain.LabelSet getParcel() {
    return labelSet$$0;
}

public static final Parcelable.Creator<LabelSet$$Parcelable> CREATOR = new Creator<LabelSet$$Parcelable>() {


    @Override
    public LabelSet$$Parcelable createFromParcel(android.os.Parcel parcel) {
        return new LabelSet$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public LabelSet$$Parcelable[] newArray(int size) {
        return new LabelSet$$Parcelable[size];
    }
};

public static fi.welnevik.domain.LabelSet read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A reserved but unfilled id means this set is still being built higher up in the same read,
    // which Parceler rejects with an exception.
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (fi.welnevik.domain.LabelSet) identityMap.get(identity);
    }
    int key = identityMap.reserve();
    fi.welnevik.domain.LabelSet labelSet = new fi.welnevik.domain.LabelSet();
    // Registering before reading the labels lets nested reads resolve ids that point back here.
    identityMap.put(key, labelSet);
    labelSet.normal = Label$$Parcelable.read(parcel, identityMap);
    labelSet.large = Label$$Parcelable.read(parcel, identityMap);
    identityMap.put(identity, labelSet);
    return labelSet;
}

}
