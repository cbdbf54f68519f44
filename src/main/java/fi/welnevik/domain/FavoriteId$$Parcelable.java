/*
 * Writes a FavoriteId into an Android Parcel and reads it back, field by field in one fixed order:
 * site, asset id, created time, program category id. An IdentityCollection shared across one write
 * or read keys each object to an int, so a repeated reference is stored once and restored as the
 * same instance.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class FavoriteId$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<fi.welnevik.domain.FavoriteId> {

    public static final Parcelable.Creator<FavoriteId$$Parcelable> CREATOR = new Parcelable.Creator<FavoriteId$$Parcelable>()
    {
        public FavoriteId$$Parcelable createFromParcel(Parcel parcel)
        {
            // A new IdentityCollection per parcel keeps keys from carrying over between parcels.
            return new FavoriteId$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public FavoriteId$$Parcelable[] newArray(int size)
        {
            return new FavoriteId$$Parcelable[size];
        }

    }
    ;
    private fi.welnevik.domain.FavoriteId favoriteId;

    public FavoriteId$$Parcelable(fi.welnevik.domain.FavoriteId wrapped)
    {
        favoriteId = wrapped;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(favoriteId, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(fi.welnevik.domain.FavoriteId source, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap)
    {
        int identity = identityMap . getKey(source);
        // An object already written in this pass is written as its key alone.
        if (identity != (-1)) {
            parcel . writeInt(identity);
        } else {
            parcel . writeInt(identityMap . put(source));
            parcel . writeString(source .site);
            // Nullable Longs get a marker int first: -1 for null, 1 before the value, so reading
            // can tell absent from zero.
            if (source .assetId == null) {
                parcel . writeInt(-1);
            } else {
                parcel . writeInt(1);
                parcel . writeLong(source .assetId);
            }
            // created goes through Java serialization, and read casts it back to DateTime.
            parcel . writeSerializable(source .created);
            if (source .programCategoryId == null) {
                parcel . writeInt(-1);
            } else {
                parcel . writeInt(1);
                parcel . writeLong(source .programCategoryId);
            }
        }
    }

    public fi.welnevik.domain.FavoriteId getParcel()
    {
        return favoriteId;
    }

    public static fi.welnevik.domain.FavoriteId read(Parcel parcel, org.parceler.IdentityCollection identityMap)
    {
        int identity = parcel . readInt();
        if (identityMap .containsKey(identity)) {
            // A key still reserved signals an instance loop, so reading stops with an exception.
            if (identityMap .isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((fi.welnevik.domain.FavoriteId) identityMap .get(identity));
        }
        int pos = identityMap .reserve();
        fi.welnevik.domain.FavoriteId result = new fi.welnevik.domain.FavoriteId();
        identityMap .put(pos, result);
        result .site = parcel . readString();
        // Any negative marker means null and the long is not read; for example marker 1 then 42
        // yields assetId 42.
        result .assetId = parcel . readInt() < 0 ? null : parcel . readLong();
        result .created = ((org.joda.time.DateTime) parcel . readSerializable());
        result .programCategoryId = parcel . readInt() < 0 ? null : parcel . readLong();
        identityMap .put(identity, result);
        return result;
    }

}
