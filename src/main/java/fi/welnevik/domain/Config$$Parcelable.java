/*
 * Flattens a Config into an Android Parcel and rebuilds it, as the Parcelable wrapper that
 * Parceler uses. writeToParcel and the CREATOR each start a fresh IdentityCollection and hand off
 * to the static write and read, which other wrappers can call with a shared collection instead.
 * write and read must visit fields in exactly the same order: L1 list, problematic array,
 * minVersion, termsVersion, L3 list, authenticationInterval, updateLink. Every object is preceded
 * by an identity key, so an instance that was already written appears only as that key.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Config$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.Config> {

    /**
     * The wrapped instance: getParcel returns it as it is, and writeToParcel serialises it.
     */
    private fi.welnevik.domain.Config config;

    public Config$$Parcelable(fi.welnevik.domain.Config config) {
        this.config = config;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(config, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes the identity key, and writes the fields only the first time this collection sees the
     * instance.
     */
    public static void write(fi.welnevik.domain.Config config, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 for an instance not yet in the collection. A known instance is written
        // as its bare key, so shared references come back as one object.
        int identity = identityMap.getKey(config);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns the next key and returns it, and that key leads the field data.
            parcel.writeInt(identityMap.put(config));
            // Lists and arrays are written as a length followed by their elements, with -1
            // standing for null. Example: a list of two names writes 2 and then two strings, while
            // an empty list writes 0 and reads back as an empty list, not null.
            if (config.devicesRequiringL1 == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(config.devicesRequiringL1.size());
                for (java.lang.String device : config.devicesRequiringL1) {
                    parcel.writeString(device);
                }
            }
            if (config.problematicDevices == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(config.problematicDevices.length);
                for (java.lang.String device : config.problematicDevices) {
                    parcel.writeString(device);
                }
            }
            parcel.writeInt(config.minVersion);
            parcel.writeString(config.termsVersion);
            if (config.devicesRequiringL3 == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(config.devicesRequiringL3.size());
                for (java.lang.String device : config.devicesRequiringL3) {
                    parcel.writeString(device);
                }
            }
            parcel.writeInt(config.authenticationInterval);
            parcel.writeString(config.updateLink);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public fi.welnevik.domain.Config getParcel() {
        return config;
    }

    public static final Parcelable.Creator<Config$$Parcelable> CREATOR = new Parcelable.Creator<Config$$Parcelable>() {
        @Override
        public Config$$Parcelable[] newArray(int size) {
            return new Config$$Parcelable[size];
        }

        @Override
        public Config$$Parcelable createFromParcel(Parcel parcel) {
            return new Config$$Parcelable(read(parcel, new IdentityCollection()));
        }
    };

    /**
     * Mirrors write: it reads the key, then either returns the instance already restored under
     * that key or builds a new one from the fields that follow.
     */
    public static fi.welnevik.domain.Config read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key marks an instance that is still being built higher up the call chain.
            // Meeting it again means a cycle that cannot be resolved, so reading stops.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (fi.welnevik.domain.Config) identityMap.get(identity);
        }
        // The new object is registered under a reservation before its fields are read, so nested
        // reads that share identityMap can detect loops.
        int reservation = identityMap.reserve();
        fi.welnevik.domain.Config config = new fi.welnevik.domain.Config();
        identityMap.put(reservation, config);
        // A negative length restores null, matching the -1 that write emits for a null list.
        int l1Size = parcel.readInt();
        java.util.List<java.lang.String> l1Devices;
        if (l1Size < 0) {
            l1Devices = null;
        } else {
            l1Devices = new java.util.ArrayList<java.lang.String>(l1Size);
            for (int i = 0; i < l1Size; i++) {
                l1Devices.add(parcel.readString());
            }
        }
        config.devicesRequiringL1 = l1Devices;
        int problematicCount = parcel.readInt();
        java.lang.String[] problematicDevices;
        if (problematicCount < 0) {
            problematicDevices = null;
        } else {
            problematicDevices = new java.lang.String[problematicCount];
            for (int i = 0; i < problematicCount; i++) {
                problematicDevices[i] = parcel.readString();
            }
        }
        // This overwrites the default device array set by the Config field initialiser, so a null
        // that was written restores null here.
        config.problematicDevices = problematicDevices;
        config.minVersion = parcel.readInt();
        config.termsVersion = parcel.readString();
        int l3Size = parcel.readInt();
        java.util.List<java.lang.String> l3Devices;
        if (l3Size < 0) {
            l3Devices = null;
        } else {
            l3Devices = new java.util.ArrayList<java.lang.String>(l3Size);
            for (int i = 0; i < l3Size; i++) {
                l3Devices.add(parcel.readString());
            }
        }
        config.devicesRequiringL3 = l3Devices;
        config.authenticationInterval = parcel.readInt();
        config.updateLink = parcel.readString();
        // Registers the finished object under the key read from the parcel, so later references to
        // the same key return this instance.
        identityMap.put(identity, config);
        return config;
    }
}
