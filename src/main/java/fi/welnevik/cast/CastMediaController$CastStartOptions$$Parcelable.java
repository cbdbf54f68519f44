/*
 * Writes a CastStartOptions into an Android Parcel and rebuilds it from one, using Parceler's
 * IdentityCollection so that an instance seen twice in the same parcel is stored once and read
 * back as the same object. writeToParcel and the CREATOR each start a fresh IdentityCollection and
 * hand off to the static write and read methods. Those two must keep the same field order: an
 * identity int, then play position, asset id, and forceStart as an int.
 */
package fi.welnevik.cast;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CastMediaController$CastStartOptions$$Parcelable implements Parcelable, ParcelWrapper<CastMediaController.CastStartOptions> {



    /**
     * The options this wrapper carries; getParcel returns it unchanged.
     */
    private CastMediaController.CastStartOptions castStartOptions;



    public CastMediaController$CastStartOptions$$Parcelable(CastMediaController.CastStartOptions options) {

        castStartOptions = options;

    }



    @Override

    public int describeContents() {

        return 0;

    }



    @Override

    public void writeToParcel(Parcel parcel, int flags) {

        write(castStartOptions, parcel, flags, new IdentityCollection());

    }



    public static void write(CastMediaController.CastStartOptions options, Parcel parcel, int flags, IdentityCollection identityMap) {

        // getKey gives -1 for an instance not yet written; for a known one, only its identity int
        // goes out, as a back-reference.
        int identity = identityMap.getKey(options);

        if (identity != -1) {

            parcel.writeInt(identity);

            return;

        }

        // put registers the instance and returns its new identity, which is written ahead of the
        // fields so that read can key on it.
        parcel.writeInt(identityMap.put(options));

        parcel.writeLong(options.playPosition);

        parcel.writeLong(options.assetId);

        // Written as 1 or 0; read treats only 1 as true.
        parcel.writeInt(options.forceStart ? 1 : 0);

    }



    public static final Creator<CastMediaController$CastStartOptions$$Parcelable> CREATOR = new Creator<CastMediaController$CastStartOptions$$Parcelable>() {

        @Override

        public CastMediaController$CastStartOptions$$Parcelable createFromParcel(Parcel parcel) {

            return new CastMediaController$CastStartOptions$$Parcelable(read(parcel, new IdentityCollection()));

        }



        @Override

        public CastMediaController$CastStartOptions$$Parcelable[] newArray(int size) {

            return new CastMediaController$CastStartOptions$$Parcelable[size];

        }

    };



    public static CastMediaController.CastStartOptions read(Parcel parcel, IdentityCollection identityMap) {

        int identity = parcel.readInt();

        // A known identity is a back-reference, but if it is still reserved, the object it points
        // to is only half built.
        if (identityMap.containsKey(identity)) {

            if (identityMap.isReserved(identity)) {

                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");

            }

            return (CastMediaController.CastStartOptions) identityMap.get(identity);

        }

        CastMediaController.CastStartOptions options;

        // The new object is registered under a reserved key before its fields are read, then
        // stored again under the identity read from the parcel.
        int assigned = identityMap.reserve();

        options = new CastMediaController.CastStartOptions();

        identityMap.put(assigned, options);

        options.playPosition = parcel.readLong();

        options.assetId = parcel.readLong();

        options.forceStart = parcel.readInt() == 1;

        identityMap.put(identity, options);

        return options;

    }



    @Override

    public CastMediaController.CastStartOptions getParcel() {

        return castStartOptions;

    }

}
