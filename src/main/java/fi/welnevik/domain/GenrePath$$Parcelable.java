/*
 * Writes a GenrePath's path and name into an Android Parcel and reads them back in that order. An
 * IdentityCollection shared across one pass keys each object to an int, so a GenrePath met twice
 * is stored once and restored as the same instance.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class GenrePath$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<fi.welnevik.domain.GenrePath> {

    public static final Parcelable.Creator<GenrePath$$Parcelable> CREATOR = new Parcelable.Creator<GenrePath$$Parcelable>()
    {
        public GenrePath$$Parcelable createFromParcel(Parcel parcel)
        {
            // A fresh IdentityCollection per parcel means keys never span separate parcels.
            return new GenrePath$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public GenrePath$$Parcelable[] newArray(int size)
        {
            return new GenrePath$$Parcelable[size];
        }

    }
    ;
    private fi.welnevik.domain.GenrePath genrePath;

    public GenrePath$$Parcelable(fi.welnevik.domain.GenrePath wrapped)
    {
        genrePath = wrapped;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(genrePath, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(fi.welnevik.domain.GenrePath source, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap)
    {
        int identity = identityMap . getKey(source);
        // getKey is -1 for an unseen object; a seen one is written as only its key.
        if (identity != (-1)) {
            parcel . writeInt(identity);
        } else {
            // The new key precedes the fields so read can tell a first copy from a back-reference.
            parcel . writeInt(identityMap . put(source));
            parcel . writeString(source .path);
            parcel . writeString(source .name);
        }
    }

    public fi.welnevik.domain.GenrePath getParcel()
    {
        return genrePath;
    }

    public static fi.welnevik.domain.GenrePath read(Parcel parcel, org.parceler.IdentityCollection identityMap)
    {
        int identity = parcel . readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                // A key still reserved signals an instance loop, so reading stops with an
                // exception.
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((fi.welnevik.domain.GenrePath) identityMap .get(identity));
        }
        int pos = identityMap .reserve();
        fi.welnevik.domain.GenrePath result = new fi.welnevik.domain.GenrePath();
        identityMap .put(pos, result);
        // Path is read before name, matching write; reversing one side would swap the two strings.
        result .path = parcel . readString();
        result .name = parcel . readString();
        identityMap .put(identity, result);
        return result;
    }

}
