/*
 * Carries a SubGenre through an Android Parcel by writing and reading its id and title strings.
 * The static write flattens an instance and the static read rebuilds one. Both share an
 * IdentityCollection that maps objects to int keys, so an instance met twice in one graph is
 * written once and later referred to only by its key.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SubGenre$$Parcelable
    implements Parcelable, ParcelWrapper<fi.welnevik.domain.SubGenre>
{

    private fi.welnevik.domain.SubGenre subGenre;
    /**
     * Unparceling starts here, and each call builds a fresh IdentityCollection, so keys only mean
     * something within one parcel.
     */
    public static final Parcelable.Creator<SubGenre$$Parcelable> CREATOR
        = new Creator<SubGenre$$Parcelable>() {


        @Override
        public SubGenre$$Parcelable createFromParcel(Parcel parcel) {
            return new SubGenre$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public SubGenre$$Parcelable[] newArray(int size) {
            return new SubGenre$$Parcelable[size] ;
        }

    }
    ;

    public SubGenre$$Parcelable(fi.welnevik.domain.SubGenre genre) {
        subGenre = genre;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new collection per call means keys start afresh for each top-level write.
        write(subGenre, parcel, flags, new IdentityCollection());
    }

    public static void write(fi.welnevik.domain.SubGenre subGenre, Parcel parcel, int flags, IdentityCollection identityMap) {
        // Any result other than -1 means this instance was already written in the current graph,
        // so only its key goes out and its fields are skipped.
        int identity = identityMap .getKey(subGenre);
        if (identity != (-1)) {
            parcel .writeInt(identity);
        } else {
            // The field order, id then title, must match the reads in read exactly, because Parcel
            // values are positional.
            parcel .writeInt(identityMap .put(subGenre));
            parcel .writeString(subGenre .id);
            parcel .writeString(subGenre .title);
        }
    }

    public static fi.welnevik.domain.SubGenre read(Parcel parcel, IdentityCollection identityMap) {
        int id = parcel .readInt();
        if (identityMap .containsKey(id)) {
            // A key that is still only reserved belongs to an object whose fields are still being
            // read, so the loop is reported instead of returning a half-built instance.
            if (identityMap .isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((fi.welnevik.domain.SubGenre) identityMap .get(id));
        }
        int realId = identityMap .reserve();
        SubGenre subGenre;
        subGenre = new SubGenre() ;
        identityMap .put(realId, subGenre);
        subGenre .id = parcel .readString();
        subGenre .title = parcel .readString();
        // Registering under the key from the stream lets later occurrences of that key in this
        // parcel return the same instance.
        identityMap .put(id, subGenre);
        return subGenre;
    }

    @Override
    public fi.welnevik.domain.SubGenre getParcel() {
        return subGenre;
    }

}
