/*
 * Flattens a Property into an Android Parcel and rebuilds it with Parceler's identity scheme. The
 * write side looks each instance up in an IdentityCollection. For a new instance it emits a fresh
 * key, then the name and value. For an instance it has already written, it emits only that key.
 * The read side mirrors this and returns the stored instance for a known key. writeToParcel and
 * the CREATOR each start from a new collection, so shared identity holds only within one parcel
 * operation.
 */
package fi.welnevik.domain;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class Property$$Parcelable
    implements Parcelable, ParcelWrapper<fi.welnevik.domain.Property>
{

    private fi.welnevik.domain.Property property;

    public Property$$Parcelable(fi.welnevik.domain.Property property) {
        this.property = property;
    }

    @Override
	public int describeContents() {
        // The parcel holds no special objects such as file descriptors, so no content flags are
        // reported.
        return  0;
    }

    @Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(property, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(fi.welnevik.domain.Property property, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int key = identityMap .getKey(property);
        // getKey gives -1 for an instance not yet written in this pass; any other key is written
        // alone, and the reader resolves it to the object it already built.
        if (key != (-1)) {
            parcel .writeInt(key);
        } else {
            // put assigns the key for a new instance, written ahead of the name and value that
            // read takes in the same order.
            parcel .writeInt(identityMap .put(property));
            parcel .writeString(property .name);
            parcel .writeValue(property .value);
        }
    }

    public static final android.os.Parcelable.Creator<Property$$Parcelable> CREATOR = new android.os.Parcelable.Creator<Property$$Parcelable>() {
        @Override
		public Property$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new Property$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
		public Property$$Parcelable[] newArray(int size) {
            return new Property$$Parcelable[size] ;
        }
    };

    public static fi.welnevik.domain.Property read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int id = parcel .readInt();
        if (identityMap .containsKey(id)) {
            // A reserved key belongs to an instance still being built further up this read, so a
            // reference back to it cannot be resolved.
            if (identityMap .isReserved(id)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((fi.welnevik.domain.Property) identityMap .get(id));
        }
        // The slot is reserved before construction. The instance is then stored under that slot,
        // its fields are read, and it is stored under the id read from the parcel.
        int reservedId = identityMap .reserve();
        fi.welnevik.domain.Property property = new fi.welnevik.domain.Property();
        identityMap .put(reservedId, property);
        property .name = parcel .readString();
        // writeValue stored a type tag with the value, so readValue can restore its type; this
        // class's loader is used to resolve any custom classes.
        property .value = parcel .readValue(Property$$Parcelable.class.getClassLoader());
        identityMap .put(id, property);
        return property;
    }

    @Override
	public fi.welnevik.domain.Property getParcel() {
        return property;
    }

}
