/*
 * Wraps a Progress for an Android Parcel using Parceler's identity-key scheme. write emits a key
 * followed by the two DateTime values and the int position. read must take them back in the same
 * order. CREATOR and writeToParcel each start a fresh IdentityCollection.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Progress$$Parcelable implements Parcelable, ParcelWrapper<Progress> {

    private Progress progress$$0;
    public static final Parcelable.Creator<Progress$$Parcelable> CREATOR = new Parcelable.Creator<Progress$$Parcelable>() {

        @Override
        public Progress$$Parcelable createFromParcel(Parcel parcel) {
            return new Progress$$Parcelable(Progress$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Progress$$Parcelable[] newArray(int size) {
            return new Progress$$Parcelable[size];
        }
    };

    public Progress$$Parcelable(Progress progress$$1) {
        this.progress$$0 = progress$$1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.progress$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Progress progress$$1, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // A key of -1 means this instance is new to the collection. Otherwise only its key is
        // written.
        int identity = identityCollection.getKey(progress$$1);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityCollection.put(progress$$1));
        // The DateTime values are serialized, and null is written and read back as null.
        parcel.writeSerializable(progress$$1.date);
        parcel.writeSerializable(progress$$1.updateTime);
        parcel.writeInt(progress$$1.position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Progress getParcel() {
        return this.progress$$0;
    }

    public static Progress read(Parcel parcel, IdentityCollection identityCollection) {
        int key = parcel.readInt();
        // A finished key returns the shared instance. A reserved key means a reference loop and
        // throws.
        if (identityCollection.containsKey(key)) {
            if (!identityCollection.isReserved(key)) {
                return (Progress) identityCollection.get(key);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // Reserving a slot before filling the fields lets a nested reference back to this key be
        // detected.
        int reservation = identityCollection.reserve();
        Progress progress = new Progress();
        identityCollection.put(reservation, progress);
        progress.date = (DateTime) parcel.readSerializable();
        progress.updateTime = (DateTime) parcel.readSerializable();
        progress.position = parcel.readInt();
        // Registers the completed Progress under its parcel key.
        identityCollection.put(key, progress);
        return progress;
    }
}
