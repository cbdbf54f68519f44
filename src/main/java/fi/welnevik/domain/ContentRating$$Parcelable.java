/*
 * Flattens a ContentRating into an Android Parcel and rebuilds it for Parceler, using the same
 * identity-key scheme as the other wrappers. The fields go in a fixed order that read must follow:
 * site, assetId, created, rating, then categoryId. Nullable Longs carry a marker int, created goes
 * through Java serialisation, and the enum travels as its constant name.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ContentRating$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.ContentRating> {

    private fi.welnevik.domain.ContentRating contentRating;

    public ContentRating$$Parcelable(fi.welnevik.domain.ContentRating contentRating) {
        this.contentRating = contentRating;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(contentRating, parcel, flags, new IdentityCollection());
    }

    public static void write(fi.welnevik.domain.ContentRating contentRating, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(contentRating);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(contentRating));
            parcel.writeString(contentRating.getSite());
            // A nullable Long is written as -1 when absent, or as 1 followed by the value.
            // Example: assetId 42 writes 1 and then 42.
            if (contentRating.getAssetId() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeLong(contentRating.getAssetId());
            }
            // created is a joda DateTime written with writeSerializable, and read casts it back.
            parcel.writeSerializable(contentRating.getCreated());
            fi.welnevik.domain.ContentRating.Rating rating = contentRating.rating;
            // The enum is stored by its constant name, not by its ratingValue, and null is kept as
            // a null string. Renaming a constant changes the name that read expects.
            parcel.writeString(rating == null ? null : rating.name());
            if (contentRating.getCategoryId() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeLong(contentRating.getCategoryId());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public fi.welnevik.domain.ContentRating getParcel() {
        return contentRating;
    }

    public static final Parcelable.Creator<ContentRating$$Parcelable> CREATOR = new Parcelable.Creator<ContentRating$$Parcelable>() {
        @Override
        public ContentRating$$Parcelable[] newArray(int size) {
            return new ContentRating$$Parcelable[size];
        }

        @Override
        public ContentRating$$Parcelable createFromParcel(Parcel parcel) {
            return new ContentRating$$Parcelable(read(parcel, new IdentityCollection()));
        }
    };

    /**
     * Mirrors write. It returns an instance already restored under the key read first, or builds a
     * new one under a reservation so that cycles can be detected.
     */
    public static fi.welnevik.domain.ContentRating read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key points to an instance still being built, which is an unresolvable
            // loop.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (fi.welnevik.domain.ContentRating) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        fi.welnevik.domain.ContentRating contentRating = new fi.welnevik.domain.ContentRating();
        identityMap.put(reservation, contentRating);
        contentRating.site = parcel.readString();
        java.lang.Long assetId;
        if (parcel.readInt() < 0) {
            assetId = null;
        } else {
            assetId = parcel.readLong();
        }
        contentRating.assetId = assetId;
        contentRating.created = (org.joda.time.DateTime) parcel.readSerializable();
        java.lang.String ratingName;
        ratingName = parcel.readString();
        // Enum.valueOf throws IllegalArgumentException for a name that matches no Rating constant.
        // Example: "LIKE" restores LIKE, and null restores null.
        contentRating.setRating(ratingName == null ? null : (fi.welnevik.domain.ContentRating.Rating) Enum.valueOf(fi.welnevik.domain.ContentRating.Rating.class, ratingName));
        java.lang.Long programCategoryId;
        if (parcel.readInt() < 0) {
            programCategoryId = null;
        } else {
            programCategoryId = parcel.readLong();
        }
        contentRating.programCategoryId = programCategoryId;
        // Registers the result under the parcel's key, so later references to that key return the
        // same instance.
        identityMap.put(identity, contentRating);
        return contentRating;
    }
}
