/*
 * Moves a Subtitle through an Android Parcel: write flattens its six fields, and read rebuilds a
 * new Subtitle from them. CREATOR and writeToParcel are the Parcelable entry points, and each
 * starts a fresh IdentityCollection. The collection keys each object by an int, so a repeated
 * instance in one graph is written once and restored as the same reference.
 */
package fi.welnevik.domain;

import android.os.Parcelable;

public class Subtitle$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<fi.welnevik.domain.Subtitle>
{

    private fi.welnevik.domain.Subtitle subtitle;
    public static final android.os.Parcelable.Creator<Subtitle$$Parcelable> CREATOR
        = new android.os.Parcelable.Creator<Subtitle$$Parcelable>() {


        @Override
        public Subtitle$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new Subtitle$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public Subtitle$$Parcelable[] newArray(int size) {
            return new Subtitle$$Parcelable[size] ;
        }

    }
    ;

    public Subtitle$$Parcelable(fi.welnevik.domain.Subtitle subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(subtitle, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(fi.welnevik.domain.Subtitle subtitle, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // -1 signals an unseen instance; any other key is written alone, and the reader resolves
        // it from its own map.
        int identity = identityMap .getKey(subtitle);
        if (identity != (-1)) {
            parcel .writeInt(identity);
        } else {
            // The six fields go out in this fixed order, with id as a long. read must take them
            // back in the same order and with the same types, since a Parcel carries no field
            // names.
            parcel .writeInt(identityMap .put(subtitle));
            parcel .writeString(subtitle .name);
            parcel .writeLong(subtitle .id);
            parcel .writeString(subtitle .locale);
            parcel .writeString(subtitle .type);
            parcel .writeString(subtitle .uri);
            parcel .writeString(subtitle .contentType);
        }
    }

    public static fi.welnevik.domain.Subtitle read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int id = parcel .readInt();
        if (identityMap .containsKey(id)) {
            if (identityMap .isReserved(id)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((fi.welnevik.domain.Subtitle) identityMap .get(id));
        }
        // The new object is put under a reserved key before its fields are read, and only
        // afterwards under the key from the stream. Finding a reserved key at the top of read
        // therefore means an object refers back to one still being built, and that raises the
        // exception above.
        int realId = identityMap .reserve();
        Subtitle subtitle;
        subtitle = new Subtitle() ;
        identityMap .put(realId, subtitle);
        subtitle .name = parcel .readString();
        subtitle .id = parcel .readLong();
        subtitle .locale = parcel .readString();
        subtitle .type = parcel .readString();
        subtitle .uri = parcel .readString();
        subtitle .contentType = parcel .readString();
        // From here on, the same stream key within this parcel returns this instance instead of a
        // copy.
        identityMap .put(id, subtitle);
        return subtitle;
    }

    @Override
    public fi.welnevik.domain.Subtitle getParcel() {
        return subtitle;
    }

}
