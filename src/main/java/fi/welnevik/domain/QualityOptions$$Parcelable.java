/*
 * Writes a QualityOptions object and its on-demand and live option lists into an Android Parcel,
 * and reads it back. Each option goes through QualityOption$$Parcelable with one
 * IdentityCollection for the whole object. An option that appears in both lists is therefore
 * written in full once and as its key after that. The layout is the identity key, then the vod
 * list, then the live list, and read must take them in that order.
 */
package fi.welnevik.domain;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class QualityOptions$$Parcelable
    implements Parcelable, ParcelWrapper<fi.welnevik.domain.QualityOptions>
{

    private fi.welnevik.domain.QualityOptions qualityOptions;

    public QualityOptions$$Parcelable(fi.welnevik.domain.QualityOptions qualityOptions) {
        this.qualityOptions = qualityOptions;
    }

    @Override
	public int describeContents() {
        return  0;
    }

    @Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(qualityOptions, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(fi.welnevik.domain.QualityOptions qualityOptions, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int key = identityMap .getKey(qualityOptions);
        // When this object was already written in the same pass, only its key is written.
        if (key != (-1)) {
            parcel .writeInt(key);
        } else {
            parcel .writeInt(identityMap .put(qualityOptions));
            // Size -1 marks a null list, so read restores null rather than an empty list.
            if (qualityOptions .vod == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(qualityOptions .vod .size());
                for (fi.welnevik.domain.QualityOption vodOption : qualityOptions .vod) {
                    // Passing the same identityMap lets an option that is shared with the live
                    // list be written once; for example vod [A, B] and live [A] give 2, A in full,
                    // B in full, then 1 and A's key alone.
                    fi.welnevik.domain.QualityOption$$Parcelable.write(vodOption, parcel, flags, identityMap);
                }
            }
            if (qualityOptions .live == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(qualityOptions .live .size());
                for (fi.welnevik.domain.QualityOption liveOption : qualityOptions .live) {
                    fi.welnevik.domain.QualityOption$$Parcelable.write(liveOption, parcel, flags, identityMap);
                }
            }
        }
    }

    public static final android.os.Parcelable.Creator<QualityOptions$$Parcelable> CREATOR = new android.os.Parcelable.Creator<QualityOptions$$Parcelable>() {
        @Override
		public QualityOptions$$Parcelable createFromParcel(android.os.Parcel parcel) {
            // A new collection for each parcel means keys have meaning only within that one
            // parcel.
            return new QualityOptions$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
		public QualityOptions$$Parcelable[] newArray(int size) {
            return new QualityOptions$$Parcelable[size] ;
        }
    };

    public static fi.welnevik.domain.QualityOptions read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int id = parcel .readInt();
        if (identityMap .containsKey(id)) {
            if (identityMap .isReserved(id)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((fi.welnevik.domain.QualityOptions) identityMap .get(id));
        }
        // The slot is held before the options are read, and this object is registered under the
        // parcel's key only after both lists are complete.
        int reservedId = identityMap .reserve();
        fi.welnevik.domain.QualityOptions qualityOptions = new fi.welnevik.domain.QualityOptions();
        identityMap .put(reservedId, qualityOptions);
        java.util.ArrayList<fi.welnevik.domain.QualityOption> vodList;
        int vodSize = parcel .readInt();
        if (vodSize < 0) {
            vodList = null;
        } else {
            vodList = new java.util.ArrayList<fi.welnevik.domain.QualityOption>(vodSize);
            for (int i = 0; (i < vodSize); i++) {
                // Options are read through the shared identityMap, so a key that already appeared
                // earlier resolves to the same QualityOption instance.
                fi.welnevik.domain.QualityOption vodOption = fi.welnevik.domain.QualityOption$$Parcelable.read(parcel, identityMap);
                vodList .add(vodOption);
            }
        }
        qualityOptions .vod = vodList;
        java.util.ArrayList<fi.welnevik.domain.QualityOption> liveList;
        int liveSize = parcel .readInt();
        if (liveSize < 0) {
            liveList = null;
        } else {
            liveList = new java.util.ArrayList<fi.welnevik.domain.QualityOption>(liveSize);
            for (int i = 0; (i < liveSize); i++) {
                // An option repeated from the vod list arrives here as a key and comes back as the
                // instance already built, so the two lists share it again after reading.
                fi.welnevik.domain.QualityOption liveOption = fi.welnevik.domain.QualityOption$$Parcelable.read(parcel, identityMap);
                liveList .add(liveOption);
            }
        }
        qualityOptions .live = liveList;
        identityMap .put(id, qualityOptions);
        return qualityOptions;
    }

    @Override
	public fi.welnevik.domain.QualityOptions getParcel() {
        return qualityOptions;
    }

}
