/*
 * Writes a QualityOption into an Android Parcel and reads it back in the same field order:
 * identity key, name, maximum bitrate, index list, then type name. The static write and read
 * methods take an IdentityCollection from the caller. The QualityOptions wrapper passes one
 * collection through several options, so a repeated instance is written once and restored as the
 * same object. writeToParcel and the CREATOR each start from an empty collection.
 */
package fi.welnevik.domain;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class QualityOption$$Parcelable
    implements Parcelable, ParcelWrapper<fi.welnevik.domain.QualityOption>
{

    private fi.welnevik.domain.QualityOption qualityOption;

    public QualityOption$$Parcelable(fi.welnevik.domain.QualityOption qualityOption) {
        this.qualityOption = qualityOption;
    }

    @Override
	public int describeContents() {
        return  0;
    }

    @Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(qualityOption, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(fi.welnevik.domain.QualityOption qualityOption, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int key = identityMap .getKey(qualityOption);
        // Any key other than -1 means this instance was already written in this pass, so only the
        // key goes out and read returns the stored object.
        if (key != (-1)) {
            parcel .writeInt(key);
        } else {
            parcel .writeInt(identityMap .put(qualityOption));
            parcel .writeString(qualityOption .name);
            parcel .writeInt(qualityOption .maxBitrate);
            // A null list is written as size -1, so read can restore null rather than an empty
            // list; an empty list is written as size 0.
            if (qualityOption .index == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(qualityOption .index .size());
                for (Integer value : qualityOption .index) {
                    // Each element gets a marker, -1 for null or 1 before its value; for example
                    // the list [4, null] is written as 2, 1, 4, -1.
                    if (value == null) {
                        parcel .writeInt(-1);
                    } else {
                        parcel .writeInt(1);
                        parcel .writeInt(value);
                    }
                }
            }
            // The type is sent as its constant name, or as a null string when unset.
            parcel .writeString(qualityOption .type == null?null:qualityOption .type .name());
        }
    }

    public static final android.os.Parcelable.Creator<QualityOption$$Parcelable> CREATOR = new android.os.Parcelable.Creator<QualityOption$$Parcelable>() {
        @Override
		public QualityOption$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new QualityOption$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
		public QualityOption$$Parcelable[] newArray(int size) {
            return new QualityOption$$Parcelable[size] ;
        }
    };

    public static fi.welnevik.domain.QualityOption read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int id = parcel .readInt();
        if (identityMap .containsKey(id)) {
            if (identityMap .isReserved(id)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((fi.welnevik.domain.QualityOption) identityMap .get(id));
        }
        // The slot is held before any field is read, and the reserved check catches a loop back to
        // this instance during reading.
        int reservedId = identityMap .reserve();
        fi.welnevik.domain.QualityOption qualityOption = new fi.welnevik.domain.QualityOption();
        identityMap .put(reservedId, qualityOption);
        qualityOption .name = parcel .readString();
        qualityOption .maxBitrate = parcel .readInt();
        int size = parcel .readInt();
        java.util.ArrayList<java.lang.Integer> list;
        // Mirrors the writer: a negative size restores a null list, and a negative marker restores
        // a null element.
        if (size < 0) {
            list = null;
        } else {
            list = new java.util.ArrayList<java.lang.Integer>(size);
            for (int i = 0; (i < size); i++) {
                java.lang.Integer value;
                int marker = parcel .readInt();
                if (marker < 0) {
                    value = null;
                } else {
                    value = parcel .readInt();
                }
                list .add(value);
            }
        }
        qualityOption .index = list;
        java.lang.String typeName = parcel .readString();
        // Enum.valueOf throws IllegalArgumentException for a name that has no matching Type
        // constant.
        qualityOption .type = (typeName == null)?null:Enum.valueOf(fi.welnevik.domain.QualityOption.Type.class, typeName);
        // The instance is registered under the parcel's key only after all of its fields are read,
        // so later references to that key resolve to the finished object.
        identityMap .put(id, qualityOption);
        return qualityOption;
    }

    @Override
	public fi.welnevik.domain.QualityOption getParcel() {
        return qualityOption;
    }

}
