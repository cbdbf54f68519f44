/*
 * Wraps a ProductGroup for an Android Parcel. After an identity key it writes accessType and then
 * id, and read consumes them in the same order. Each entry point starts a fresh
 * IdentityCollection, while the static methods can share one with other wrappers.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ProductGroup$$Parcelable implements Parcelable, ParcelWrapper<ProductGroup> {

    private ProductGroup productGroup$$0;
    public static final Parcelable.Creator<ProductGroup$$Parcelable> CREATOR = new Parcelable.Creator<ProductGroup$$Parcelable>() {

        @Override
        public ProductGroup$$Parcelable createFromParcel(Parcel parcel) {
            return new ProductGroup$$Parcelable(ProductGroup$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public ProductGroup$$Parcelable[] newArray(int size) {
            return new ProductGroup$$Parcelable[size];
        }
    };

    public ProductGroup$$Parcelable(ProductGroup productGroup$$1) {
        this.productGroup$$0 = productGroup$$1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.productGroup$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(ProductGroup productGroup$$1, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // -1 means this group has not been written yet in this collection. Otherwise only its key
        // is written.
        int identity = identityCollection.getKey(productGroup$$1);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put returns the new key, and the key must come before the fields so read can look it up
        // first.
        parcel.writeInt(identityCollection.put(productGroup$$1));
        parcel.writeString(productGroup$$1.accessType);
        parcel.writeInt(productGroup$$1.id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ProductGroup getParcel() {
        return this.productGroup$$0;
    }

    public static ProductGroup read(Parcel parcel, IdentityCollection identityCollection) {
        int key = parcel.readInt();
        // An existing key returns the built instance. A reserved key signals a reference loop and
        // throws.
        if (identityCollection.containsKey(key)) {
            if (!identityCollection.isReserved(key)) {
                return (ProductGroup) identityCollection.get(key);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // The slot is reserved before reading so a self-reference would be detected rather than
        // rebuilt.
        int reservation = identityCollection.reserve();
        ProductGroup productGroup = new ProductGroup();
        identityCollection.put(reservation, productGroup);
        productGroup.accessType = parcel.readString();
        productGroup.id = parcel.readInt();
        // Stores the result under the parcel's key for later references.
        identityCollection.put(key, productGroup);
        return productGroup;
    }
}
