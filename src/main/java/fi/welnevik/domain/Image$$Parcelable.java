/*
 * Wraps an Image so it can travel in an Android Parcel, using Parceler's identity map. write puts
 * an int identity first and, the first time an instance is seen, its url, width and height. read
 * reverses this and returns the already built instance when an identity repeats. Fields are read
 * back in exactly the order they were written.
 */
package fi.welnevik.domain;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Image$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.Image> {

private fi.welnevik.domain.Image image$$0;

public Image$$Parcelable(fi.welnevik.domain.Image image) {
    image$$0 = image;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    // Each top-level write starts a new identity map, so repeats are found only within this one
    // write.
    write(image$$0, parcel, flags, new IdentityCollection());
}

public static void write(fi.welnevik.domain.Image image, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    
        // -1 means this instance hasn't been written yet. Otherwise only its identity goes out, so
        // the same Image written twice comes back as one object.
        int identity = identityMap.getKey(image);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns the next identity, which is written before the fields so read can
            // register the instance under it.
            parcel.writeInt(identityMap.put(image));
    
            parcel.writeString(image.url);
            parcel.writeInt(image.width);
            parcel.writeInt(image.height);
        }
    
}

@Override
public fi.welnevik.domain.Image getParcel() {
    return image$$0;
}

public static final Parcelable.Creator<Image$$Parcelable> CREATOR = new Creator<Image$$Parcelable>() {


    @Override
    public Image$$Parcelable createFromParcel(android.os.Parcel parcel) {
        return new Image$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Image$$Parcelable[] newArray(int size) {
        return new Image$$Parcelable[size];
    }
};

public static fi.welnevik.domain.Image read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known identity that is still reserved belongs to an instance whose reading hasn't
    // finished, and it can't be returned, so read stops here.
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (fi.welnevik.domain.Image) identityMap.get(identity);
    }
    // The slot is reserved and filled before the fields are read, so a reference met while reading
    // would find this instance.
    int key = identityMap.reserve();
    fi.welnevik.domain.Image image = new fi.welnevik.domain.Image();
    identityMap.put(key, image);
    image.url = parcel.readString();
    image.width = parcel.readInt();
    image.height = parcel.readInt();
    // Also registered under the identity read from the parcel, which later references to the same
    // Image look up.
    identityMap.put(identity, image);
    return image;
}

}
