/*
 * Wraps a single ContentRating.Rating constant for Parceler: it writes an identity key followed by
 * the constant's name and restores the constant by that name. Unlike the object wrappers, read
 * reserves no slot, because no new instance is built. It looks up the existing enum constant and
 * records it under the key.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ContentRating$Rating$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.ContentRating.Rating> {

    private fi.welnevik.domain.ContentRating.Rating rating;

    public ContentRating$Rating$$Parcelable(fi.welnevik.domain.ContentRating.Rating rating) {
        this.rating = rating;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(rating, parcel, flags, new IdentityCollection());
    }

    /**
     * A constant already written under this collection is emitted only as its key.
     */
    public static void write(fi.welnevik.domain.ContentRating.Rating rating, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(rating);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(rating));
            // Only the name is stored, so the constant's ratingValue is not written. read recovers
            // it by finding the constant again.
            parcel.writeString(rating == null ? null : rating.name());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public fi.welnevik.domain.ContentRating.Rating getParcel() {
        return rating;
    }

    public static final Parcelable.Creator<ContentRating$Rating$$Parcelable> CREATOR = new Parcelable.Creator<ContentRating$Rating$$Parcelable>() {
        @Override
        public ContentRating$Rating$$Parcelable[] newArray(int size) {
            return new ContentRating$Rating$$Parcelable[size];
        }

        @Override
        public ContentRating$Rating$$Parcelable createFromParcel(Parcel parcel) {
            return new ContentRating$Rating$$Parcelable(read(parcel, new IdentityCollection()));
        }
    };

    /**
     * Returns the constant already recorded for a known key, and otherwise reads its name.
     */
    public static fi.welnevik.domain.ContentRating.Rating read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (fi.welnevik.domain.ContentRating.Rating) identityMap.get(identity);
        }
        java.lang.String ratingName;
        ratingName = parcel.readString();
        // Enum.valueOf throws IllegalArgumentException for a name that matches no constant. A null
        // name yields null.
        fi.welnevik.domain.ContentRating.Rating rating = ratingName == null ? null : (fi.welnevik.domain.ContentRating.Rating) Enum.valueOf(fi.welnevik.domain.ContentRating.Rating.class, ratingName);
        // Registering the constant under the key lets later occurrences of that key return it
        // without reading a name.
        identityMap.put(identity, rating);
        return rating;
    }
}
