/*
 * Wraps an AdditionalData so Android can pass it in a Parcel through the Parceler library. write
 * emits an identity number and, the first time an object is seen, its promotions string. read
 * mirrors this and hands back an already-built instance when an identity repeats. An
 * IdentityCollection shared across one write or read pass holds that state.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AdditionalData$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.AdditionalData> {

private fi.welnevik.domain.AdditionalData additionalData$$0;

public AdditionalData$$Parcelable(fi.welnevik.domain.AdditionalData additionalData$$2) {
    additionalData$$0 = additionalData$$2;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
    // A fresh IdentityCollection for each top-level write means identities are shared only within
    // this one parcel.
    write(additionalData$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(fi.welnevik.domain.AdditionalData additionalData$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(additionalData$$1);
    // getKey returns -1 for an object not yet written; a repeat writes only its earlier key, so
    // the reader can return the same instance.
    if (identity$$0 != -1) {
        parcel$$1.writeInt(identity$$0);
    } else {
        parcel$$1.writeInt(identityMap$$0.put(additionalData$$1));
        // read consumes values in this same order, so a new field must go at the same position in
        // both methods.
        parcel$$1.writeString(additionalData$$1.promotions);
    }
}

@Override
public fi.welnevik.domain.AdditionalData getParcel() {
    return additionalData$$0;
}

public static final Parcelable.Creator<AdditionalData$$Parcelable> CREATOR = new Parcelable.Creator<AdditionalData$$Parcelable>() {


    @Override
    public AdditionalData$$Parcelable[] newArray(int size) {
        return new AdditionalData$$Parcelable[size];
    }

    @Override
    public AdditionalData$$Parcelable createFromParcel(Parcel parcel$$2) {
        return new AdditionalData$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }
};

public static fi.welnevik.domain.AdditionalData read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
        // A reserved key marks an object still being built, so meeting it again means a cycle that
        // cannot be resolved.
        if (identityMap$$1.isReserved(identity$$1)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (fi.welnevik.domain.AdditionalData) identityMap$$1.get(identity$$1);
    }
    // The placeholder entry stays in the map while fields are read, which is how the reserved
    // check above detects loops.
    int key$$0 = identityMap$$1.reserve();
    fi.welnevik.domain.AdditionalData additionalData$$3 = new fi.welnevik.domain.AdditionalData();
    identityMap$$1.put(key$$0, additionalData$$3);
    additionalData$$3.promotions = parcel$$3.readString();
    // Registering under the identity read from the parcel lets later occurrences of that number
    // return this instance.
    identityMap$$1.put(identity$$1, additionalData$$3);
    return additionalData$$3;
}
}
