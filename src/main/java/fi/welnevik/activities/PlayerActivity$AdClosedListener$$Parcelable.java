/*
 * Lets a PlayerActivity.AdClosedListener travel inside a Parcel, for example as an Intent extra,
 * by wrapping it as a Parcelable. Writing and reading both go through an IdentityCollection that
 * maps each instance to an integer key. An instance met twice in one parcel is therefore written
 * as the same key and read back as the same object. Only that key is written. Reading builds a
 * fresh listener with the no-argument constructor, so no field data crosses the parcel.
 */
package fi.welnevik.activities;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PlayerActivity$AdClosedListener$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.activities.PlayerActivity.AdClosedListener> {

    private fi.welnevik.activities.PlayerActivity.AdClosedListener wrappedListener;

    public PlayerActivity$AdClosedListener$$Parcelable(fi.welnevik.activities.PlayerActivity.AdClosedListener wrappedListener) {
        this.wrappedListener = wrappedListener;
    }

    @Override
    public fi.welnevik.activities.PlayerActivity.AdClosedListener getParcel() {
        return wrappedListener;
    }

    public static final Parcelable.Creator<PlayerActivity$AdClosedListener$$Parcelable> CREATOR = new Parcelable.Creator<PlayerActivity$AdClosedListener$$Parcelable>() {
        @Override
        public PlayerActivity$AdClosedListener$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level read starts with an empty identity map, so keys only have meaning
            // within one parcel.
            return new PlayerActivity$AdClosedListener$$Parcelable(readAdClosedListener(parcel, new IdentityCollection()));
        }

        @Override
        public PlayerActivity$AdClosedListener$$Parcelable[] newArray(int size) {
            return new PlayerActivity$AdClosedListener$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new identity map per write matches the fresh map used by CREATOR on the reading side.
        writeAdClosedListener(wrappedListener, parcel, flags, new IdentityCollection());
    }

    public static void writeAdClosedListener(fi.welnevik.activities.PlayerActivity.AdClosedListener adClosedListener, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A key of -1 means this instance was not seen yet in this write, so the else branch
        // registers it and writes the newly assigned key. Either way exactly one int is written
        // per call, and readAdClosedListener consumes exactly that int.
        int key = identityMap.getKey(adClosedListener);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identityMap.put(adClosedListener));
        }

    }

    public static fi.welnevik.activities.PlayerActivity.AdClosedListener readAdClosedListener(Parcel parcel, IdentityCollection identityMap) {
        int id = parcel.readInt();
        // An id already in the map means this listener was read earlier from the same parcel. A
        // reserved id means its construction has not finished, which signals a cycle, so reading
        // stops with an exception.
        if (identityMap.containsKey(id)) {
            if (identityMap.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (fi.welnevik.activities.PlayerActivity.AdClosedListener) identityMap.get(id);
        }

        // The slot is reserved before the object is built and then filled under both the reserved
        // key and the parcel's id. Later references to either key resolve to this same instance.
        int key = identityMap.reserve();
        fi.welnevik.activities.PlayerActivity.AdClosedListener listener = new fi.welnevik.activities.PlayerActivity.AdClosedListener();

        identityMap.put(key, listener);
        identityMap.put(id, listener);

        return listener;
    }

}
