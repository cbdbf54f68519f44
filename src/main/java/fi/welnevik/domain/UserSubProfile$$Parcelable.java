/*
 * Writes a UserSubProfile to an Android Parcel and rebuilds it for Parceler, with the same
 * key-then-fields layout as the User converter. write emits an identity key and, the first time an
 * instance is seen, its id string and default flag. read consumes the same sequence in the same
 * order. The IdentityCollection passed through both lets repeated references collapse to one
 * instance.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserSubProfile$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<UserSubProfile> {

    /**
     * Each top-level unparcel starts a fresh identity collection.
     */
    public static final Parcelable.Creator<UserSubProfile$$Parcelable> CREATOR = new Parcelable.Creator<UserSubProfile$$Parcelable>() {

        @Override
        public UserSubProfile$$Parcelable createFromParcel(Parcel parcel) {
            return new UserSubProfile$$Parcelable(UserSubProfile$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        @SuppressWarnings({ "unchecked", "UnusedDeclaration" })
        public UserSubProfile$$Parcelable[] newArray(int size) {
            return new UserSubProfile$$Parcelable[size];
        }

    };

    private UserSubProfile userSubProfile;

    public UserSubProfile$$Parcelable(UserSubProfile userSubProfile) {
        this.userSubProfile = userSubProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(userSubProfile, parcel, flags, new IdentityCollection());
    }

    /**
     * A known key returns the earlier instance; a key that is still reserved signals a reference
     * cycle and throws.
     */
    public static UserSubProfile read(Parcel parcel, IdentityCollection identityMap) {
        int key = parcel.readInt();
        if (identityMap.containsKey(key)) {
            if (identityMap.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (UserSubProfile) identityMap.get(key);
        }
        // Registered under a reserved key before fields are read, then stored under the parcel's
        // key once complete.
        int reservedKey = identityMap.reserve();
        UserSubProfile userSubProfile = new UserSubProfile();
        identityMap.put(reservedKey, userSubProfile);
        userSubProfile.subProfileId = parcel.readString();
        // 1 reads as true, and any other value as false.
        userSubProfile.defaultProfile = parcel.readInt() == 1;
        identityMap.put(key, userSubProfile);
        return userSubProfile;
    }

    public static void write(UserSubProfile userSubProfile, Parcel parcel, int parcelableFlags, IdentityCollection identityMap) {
        int key = identityMap.getKey(userSubProfile);
        // For an already-written instance only its key is emitted, and read returns the cached
        // object for that key.
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identityMap.put(userSubProfile));
            parcel.writeString(userSubProfile.subProfileId);
            parcel.writeInt(userSubProfile.defaultProfile ? 1 : 0);
        }
    }

    @Override
    public UserSubProfile getParcel() {
        return userSubProfile;
    }
}
