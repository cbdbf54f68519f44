/*
 * Flattens an Images object into an Android Parcel and rebuilds it through Parceler. An
 * IdentityCollection makes sure an instance met twice in one parcel is written once and read back
 * as one object. writeToParcel and the Creator each start a fresh map, while the static write and
 * read accept a shared one from an enclosing parcel. Read must take values in the same order write
 * puts them: identity, portrait list, landscape list.
 */
package fi.welnevik.domain;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Images$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.Images> {

private fi.welnevik.domain.Images images$$0;

public Images$$Parcelable(fi.welnevik.domain.Images images) {
    images$$0 = images;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(images$$0, parcel, flags, new IdentityCollection());
}

public static void write(fi.welnevik.domain.Images images, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    
        // getKey gives -1 for an instance not yet written. Otherwise only the earlier id is
        // written, and the reader resolves it to the instance it already rebuilt.
        int identity = identityMap.getKey(images);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(images));
    
            // A null list is written as size -1 so read restores null, not an empty list. For
            // example, two portrait images and a null landscape give: id, 2, two Image records,
            // -1.
            if (images.portrait == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(images.portrait.size());
                for (fi.welnevik.domain.Image image : images.portrait) {
                    Image$$Parcelable.write(image, parcel, flags, identityMap);
                }
            }
    
            if (images.landscape == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(images.landscape.size());
                for (fi.welnevik.domain.Image image : images.landscape) {
                    Image$$Parcelable.write(image, parcel, flags, identityMap);
                }
            }
        }
    
}

@Override
public fi.welnevik.domain.Images getParcel() {
    return images$$0;
}

public static final Parcelable.Creator<Images$$Parcelable> CREATOR = new Creator<Images$$Parcelable>() {


    @Override
    public Images$$Parcelable createFromParcel(android.os.Parcel parcel) {
        return new Images$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Images$$Parcelable[] newArray(int size) {
        return new Images$$Parcelable[size];
    }
};

public static fi.welnevik.domain.Images read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known id returns the shared instance. An id that is still only reserved belongs to an
    // Images being built by an enclosing read, which is an instance loop that cannot be resolved.
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (fi.welnevik.domain.Images) identityMap.get(identity);
    }
    // The instance is registered before its lists are read so nested records that point back at it
    // can find it.
    int key = identityMap.reserve();
    fi.welnevik.domain.Images images = new fi.welnevik.domain.Images();
    identityMap.put(key, images);
    int portraitSize = parcel.readInt();
    java.util.ArrayList<fi.welnevik.domain.Image> portrait;
    if (portraitSize < 0) {
        portrait = null;
    } else {
        portrait = new java.util.ArrayList<fi.welnevik.domain.Image>(portraitSize);
        for (int i = 0; i < portraitSize; i++) {
            fi.welnevik.domain.Image image = Image$$Parcelable.read(parcel, identityMap);
            portrait.add(image);
        }
    }
    images.portrait = portrait;
    int landscapeSize = parcel.readInt();
    java.util.ArrayList<fi.welnevik.domain.Image> landscape;
    if (landscapeSize < 0) {
        landscape = null;
    } else {
        landscape = new java.util.ArrayList<fi.welnevik.domain.Image>(landscapeSize);
        for (int i = 0; i < landscapeSize; i++) {
            fi.welnevik.domain.Image image = Image$$Parcelable.read(parcel, identityMap);
            landscape.add(image);
        }
    }
    images.landscape = landscape;
    identityMap.put(identity, images);
    return images;
}

}
