/*
 * Writes a Genre with its sub-genre list into an Android Parcel and rebuilds it, in the order:
 * sub-genres, id, title. Each sub-genre is handed to SubGenre$$Parcelable with the same
 * IdentityCollection, so keys stay unique across the whole tree and a sub-genre shared by two
 * places comes back as one object.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Genre$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<fi.welnevik.domain.Genre> {

    public static final Parcelable.Creator<Genre$$Parcelable> CREATOR = new Parcelable.Creator<Genre$$Parcelable>()
    {
        public Genre$$Parcelable createFromParcel(Parcel parcel)
        {
            // A fresh IdentityCollection per parcel keeps keys local to that parcel.
            return new Genre$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public Genre$$Parcelable[] newArray(int size)
        {
            return new Genre$$Parcelable[size];
        }

    }
    ;
    private fi.welnevik.domain.Genre genre;

    public Genre$$Parcelable(fi.welnevik.domain.Genre wrapped)
    {
        genre = wrapped;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(genre, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(fi.welnevik.domain.Genre source, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap)
    {
        int identity = identityMap . getKey(source);
        if (identity != (-1)) {
            parcel . writeInt(identity);
        } else {
            parcel . writeInt(identityMap . put(source));
            // The list is prefixed by its size, or -1 for null, so an empty list (size 0) and a
            // null list read back differently.
            if (source .subGenres == null) {
                parcel . writeInt(-1);
            } else {
                parcel . writeInt(source .subGenres.size());
                for (fi.welnevik.domain.SubGenre subGenre : source .subGenres) {
                    // Sharing identityMap lets a repeated sub-genre be written as just its key.
                    fi.welnevik.domain.SubGenre$$Parcelable.write(subGenre, parcel, flags, identityMap);
                }
            }
            parcel . writeString(source .id);
            parcel . writeString(source .title);
        }
    }

    public fi.welnevik.domain.Genre getParcel()
    {
        return genre;
    }

    public static fi.welnevik.domain.Genre read(Parcel parcel, org.parceler.IdentityCollection identityMap)
    {
        int identity = parcel . readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                // A key still reserved signals an instance loop, and reading stops with an
                // exception.
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((fi.welnevik.domain.Genre) identityMap .get(identity));
        }
        int pos = identityMap .reserve();
        fi.welnevik.domain.Genre result = new fi.welnevik.domain.Genre();
        identityMap .put(pos, result);
        java.util.List<fi.welnevik.domain.SubGenre> list;
        int size = parcel . readInt();
        // A negative size restores null; otherwise the list is presized, so size 3 reads three
        // sub-genres before id and title.
        if (size < 0) {
            list = null;
        } else {
            list = new java.util.ArrayList<fi.welnevik.domain.SubGenre>(size);
            for (int index = 0; index < size; index++) {
                // Each element read consumes its own key and fields, so id and title follow only
                // after the last one.
                list .add(fi.welnevik.domain.SubGenre$$Parcelable.read(parcel, identityMap));
            }
        }
        result .subGenres = list;
        result .id = parcel . readString();
        result .title = parcel . readString();
        identityMap .put(identity, result);
        return result;
    }

}
