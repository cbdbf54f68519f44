/*
 * Wraps an ApiLevelConfig so it can go into an Android Parcel through Parceler, writing its four
 * bitrate ints. write and read share an identity scheme: an object is written in full once under a
 * new key and afterwards only by that key. read rebuilds each object once and returns the cached
 * instance when a key repeats. The IdentityCollection passed along one call chain carries that
 * state.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ApiLevelConfig$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.ApiLevelConfig> {

private fi.welnevik.domain.ApiLevelConfig apiLevelConfig$$0;

public ApiLevelConfig$$Parcelable(fi.welnevik.domain.ApiLevelConfig apiLevelConfig$$2) {
    apiLevelConfig$$0 = apiLevelConfig$$2;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each top-level write starts its own IdentityCollection, so keys never carry over between
    // parcels.
    write(apiLevelConfig$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(fi.welnevik.domain.ApiLevelConfig apiLevelConfig$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(apiLevelConfig$$1);
    // An object already in the map is written as its key alone; its second occurrence becomes a
    // single int with no bitrate values after it.
    if (identity$$0 != -1) {
        parcel$$1.writeInt(identity$$0);
    } else {
        parcel$$1.writeInt(identityMap$$0.put(apiLevelConfig$$1));
        parcel$$1.writeInt(apiLevelConfig$$1.bitrate);
        parcel$$1.writeInt(apiLevelConfig$$1.bitrateChannel);
        parcel$$1.writeInt(apiLevelConfig$$1.bitrateVod);
        // This order must match read exactly, because a Parcel stores values by position, not by
        // name.
        parcel$$1.writeInt(apiLevelConfig$$1.bitrateLive);
    }
}

@Override
public fi.welnevik.domain.ApiLevelConfig getParcel() {
    return apiLevelConfig$$0;
}

public static final Parcelable.Creator<ApiLevelConfig$$Parcelable> CREATOR = new Parcelable.Creator<ApiLevelConfig$$Parcelable>() {


    @Override
    public ApiLevelConfig$$Parcelable[] newArray(int size) {
        return new ApiLevelConfig$$Parcelable[size];
    }

    @Override
    public ApiLevelConfig$$Parcelable createFromParcel(Parcel parcel$$2) {
        // createFromParcel also starts with an empty IdentityCollection, matching the fresh one
        // each top-level write uses.
        return new ApiLevelConfig$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }
};

public static fi.welnevik.domain.ApiLevelConfig read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
        // A reserved entry is an object whose fields are still being read, so seeing its key again
        // signals a loop.
        if (identityMap$$1.isReserved(identity$$1)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (fi.welnevik.domain.ApiLevelConfig) identityMap$$1.get(identity$$1);
    }
    // Reserving before the fields are read puts a placeholder in the map, so the check above can
    // catch self-reference.
    int key$$0 = identityMap$$1.reserve();
    fi.welnevik.domain.ApiLevelConfig apiLevelConfig$$3 = new fi.welnevik.domain.ApiLevelConfig();
    identityMap$$1.put(key$$0, apiLevelConfig$$3);
    apiLevelConfig$$3.bitrate = parcel$$3.readInt();
    apiLevelConfig$$3.bitrateChannel = parcel$$3.readInt();
    apiLevelConfig$$3.bitrateVod = parcel$$3.readInt();
    apiLevelConfig$$3.bitrateLive = parcel$$3.readInt();
    // Stored under the identity from the parcel, so any later read of that key returns this same
    // object.
    identityMap$$1.put(identity$$1, apiLevelConfig$$3);
    return apiLevelConfig$$3;
}
}
