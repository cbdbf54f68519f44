/*
 * Writes a User into an Android Parcel and rebuilds it, field by field, for Parceler. The static
 * write and read methods share an IdentityCollection with the Product and Property converters, so
 * an object met twice in one graph is written once and afterwards only by its key. CREATOR and
 * writeToParcel each start a fresh collection per top-level call. read must consume values in
 * exactly the order write produced them, since the parcel carries no field names.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class User$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<User> {

    /**
     * Rebuilds the wrapper from a parcel with a new identity collection, so keys from other
     * parcels never mix in.
     */
    public static final Parcelable.Creator<User$$Parcelable> CREATOR = new Parcelable.Creator<User$$Parcelable>() {
        @Override
        public User$$Parcelable createFromParcel(Parcel parcel) {
            return new User$$Parcelable(User$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        @SuppressWarnings({ "unchecked", "UnusedDeclaration" })
        public User$$Parcelable[] newArray(int size) {
            return new User$$Parcelable[size];
        }

    };

    private User user;

    public User$$Parcelable(User user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(user, parcel, flags, new IdentityCollection());
    }

    /**
     * A key already in the map returns the earlier instance. A key that is still only reserved
     * means the object is referenced from inside its own construction, and reading stops with an
     * exception.
     */
    public static User read(Parcel parcel, IdentityCollection identityMap) {
        int key = parcel.readInt();
        if (identityMap.containsKey(key)) {
            if (identityMap.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (User) identityMap.get(key);
        }
        // The new User is registered under a reserved key before any field is read, so nested
        // Product or Property reads sharing the map can resolve references back to it. Once all
        // fields are read it is stored again under the key taken from the parcel.
        int reservedKey = identityMap.reserve();
        User user = new User();
        identityMap.put(reservedKey, user);
        user.zip = parcel.readString();
        user.lastName = parcel.readString();
        user.address = parcel.readString();
        user.gender = parcel.readInt();
        user.city = parcel.readString();
        user.mobileNumber = parcel.readString();
        // Only 1 reads as true; 0 or any other int reads as false.
        user.receiveEmail = parcel.readInt() == 1;
        user.dateOfBirth = parcel.readString();
        // A negative marker means the id was written as null; otherwise the long follows. For
        // example, write emits -1 for no id, or 1 and then the id.
        if (parcel.readInt() < 0) {
            user.userId = null;
        } else {
            user.userId = parcel.readLong();
        }
        // A count of -1 stands for a null list and 0 for an empty one. For a count of 2, two
        // Product records follow, each starting with its own identity key.
        int productCount = parcel.readInt();
        if (productCount >= 0) {
            ArrayList<Product> productList = new ArrayList<>(productCount);
            for (int i = 0; i < productCount; i++) {
                productList.add(Product$$Parcelable.read(parcel, identityMap));
            }
            user.products = productList;
        } else {
            user.products = null;
        }
        user.firstName = parcel.readString();
        user.emailStatus = parcel.readInt();
        user.password = parcel.readString();
        user.fetchedUserStatus = parcel.readParcelable(User$$Parcelable.class.getClassLoader());
        user.mobileStatus = parcel.readInt();
        user.email = parcel.readString();
        int propertyCount = parcel.readInt();
        if (propertyCount >= 0) {
            ArrayList<Property> propertyList = new ArrayList<>(propertyCount);
            for (int i = 0; i < propertyCount; i++) {
                propertyList.add(Property$$Parcelable.read(parcel, identityMap));
            }
            user.properties = propertyList;
        } else {
            user.properties = null;
        }
        user.username = parcel.readString();
        user.status = parcel.readString();
        identityMap.put(key, user);
        return user;
    }

    /**
     * A key other than -1 means the user was already written in this graph, so only that key goes
     * out and no fields follow. Otherwise put registers the user and returns a new key, which is
     * written before the fields in the order read expects.
     */
    public static void write(User user, Parcel parcel, int parcelableFlags, IdentityCollection identityMap) {
        int key = identityMap.getKey(user);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identityMap.put(user));
            parcel.writeString(user.zip);
            parcel.writeString(user.lastName);
            parcel.writeString(user.address);
            parcel.writeInt(user.gender);
            parcel.writeString(user.city);
            parcel.writeString(user.mobileNumber);
            parcel.writeInt(user.receiveEmail ? 1 : 0);
            parcel.writeString(user.dateOfBirth);
            if (user.userId == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeLong(user.userId);
            }
            // Size prefix, or -1 for null, matching the count check in read.
            if (user.products == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(user.products.size());
                for (Product product : user.products) {
                    Product$$Parcelable.write(product, parcel, parcelableFlags, identityMap);
                }
            }
            parcel.writeString(user.firstName);
            parcel.writeInt(user.emailStatus);
            parcel.writeString(user.password);
            parcel.writeParcelable(user.fetchedUserStatus, parcelableFlags);
            parcel.writeInt(user.mobileStatus);
            parcel.writeString(user.email);
            if (user.properties == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(user.properties.size());
                for (Property property : user.properties) {
                    Property$$Parcelable.write(property, parcel, parcelableFlags, identityMap);
                }
            }
            parcel.writeString(user.username);
            parcel.writeString(user.status);
        }
    }

    @Override
    public User getParcel() {
        return user;
    }

}
