/*
 * Parcels a Target by writing its path, image, style and title strings and reading them back in
 * the same order into a new Target. The static write and read take a shared IdentityCollection, so
 * TargetItem$$Parcelable can embed a Target in its own stream. The Parcelable entry points start a
 * fresh collection on each call.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Target$$Parcelable
    implements Parcelable, ParcelWrapper<Target>
{

    private Target target;
    public static final Parcelable.Creator<Target$$Parcelable> CREATOR
        = new Parcelable.Creator<Target$$Parcelable>() {


        @Override
        public Target$$Parcelable createFromParcel(Parcel parcel) {
            return new Target$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Target$$Parcelable[] newArray(int size) {
            return new Target$$Parcelable[size] ;
        }

    }
    ;

    public Target$$Parcelable(Target target) {
        this.target = target;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(target, parcel, flags, new IdentityCollection());
    }

    public static void write(Target target, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A known instance is written as its key only, and a reader that meets that key again
        // returns the object it has already built.
        int identity = identityMap .getKey(target);
        if (identity != (-1)) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(target));
            // The order is path, image, style, title, which differs from the field order in
            // Target; read depends on this exact sequence.
            parcel .writeString(target .path);
            parcel .writeString(target .image);
            parcel .writeString(target .style);
            parcel .writeString(target .title);
        }
    }

    public static Target read(Parcel parcel, IdentityCollection identityMap) {
        int id = parcel .readInt();
        if (identityMap .containsKey(id)) {
            if (identityMap .isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((Target) identityMap .get(id));
        }
        // Reserving first and registering under the stream key afterwards lets the isReserved
        // check detect a back-reference to a Target still being read.
        int realId = identityMap .reserve();
        Target target;
        target = new Target() ;
        identityMap .put(realId, target);
        target .path = parcel .readString();
        target .image = parcel .readString();
        target .style = parcel .readString();
        target .title = parcel .readString();
        identityMap .put(id, target);
        return target;
    }

    @Override
    public Target getParcel() {
        return target;
    }

}
