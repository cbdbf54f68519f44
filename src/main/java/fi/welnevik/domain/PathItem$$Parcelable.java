/*
 * Parcels a PathItem as identity id, data url, path and type name, and rebuilds it in the same
 * order. Parceler's IdentityCollection makes one instance referenced twice in a parcel come back
 * as one object.
 */
package fi.welnevik.domain;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PathItem$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.PathItem> {

private fi.welnevik.domain.PathItem pathItem$$0;

public PathItem$$Parcelable(fi.welnevik.domain.PathItem pathItem) {
    pathItem$$0 = pathItem;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(pathItem$$0, parcel, flags, new IdentityCollection());
}

public static void write(fi.welnevik.domain.PathItem pathItem, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    
        int identity = identityMap.getKey(pathItem);
        // A repeat instance is written as its id alone; the reader maps that id to the object it
        // already built.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(pathItem));
    
            parcel.writeString(pathItem.dataUrl);
            parcel.writeString(pathItem.path);
            // The type travels as its constant name, or null. read turns the name back with
            // Enum.valueOf, so both sides must agree on the PathType constant names.
            parcel.writeString(pathItem.type == null ? null : pathItem.type.name());
        }
    
}

@Override
public fi.welnevik.domain.PathItem getParcel() {
    return pathItem$$0;
}

public static final Parcelable.Creator<PathItem$$Parcelable> CREATOR = new Creator<PathItem$$Parcelable>() {


    @Override
    public PathItem$$Parcelable createFromParcel(android.os.Parcel parcel) {
        return new PathItem$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public PathItem$$Parcelable[] newArray(int size) {
        return new PathItem$$Parcelable[size];
    }
};

public static fi.welnevik.domain.PathItem read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A reserved id that is not yet filled means a reference back into an object still being read,
    // so reading stops with an exception.
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (fi.welnevik.domain.PathItem) identityMap.get(identity);
    }
    int key = identityMap.reserve();
    fi.welnevik.domain.PathItem pathItem = new fi.welnevik.domain.PathItem();
    identityMap.put(key, pathItem);
    pathItem.dataUrl = parcel.readString();
    pathItem.path = parcel.readString();
    String typeName = parcel.readString();
    // A name with no matching PathType constant makes Enum.valueOf throw IllegalArgumentException.
    pathItem.type = typeName == null ? null : (fi.welnevik.domain.PathItem.PathType) Enum.valueOf(fi.welnevik.domain.PathItem.PathType.class, typeName);
    identityMap.put(identity, pathItem);
    return pathItem;
}

}
