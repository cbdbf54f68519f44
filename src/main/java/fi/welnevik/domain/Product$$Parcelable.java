/*
 * Wraps a Product for an Android Parcel, following the same identity-key scheme as the other
 * Parceler wrappers. After the key, write emits the fields in a fixed order that read repeats
 * exactly. Each nullable Long is sent as a marker int, followed by the value only when present.
 * The Joda DateTime fields go through Java serialization.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Product$$Parcelable implements Parcelable, ParcelWrapper<Product> {

    private Product product$$0;
    public static final Parcelable.Creator<Product$$Parcelable> CREATOR = new Parcelable.Creator<Product$$Parcelable>() {

        @Override
        public Product$$Parcelable createFromParcel(Parcel parcel) {
            return new Product$$Parcelable(Product$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Product$$Parcelable[] newArray(int size) {
            return new Product$$Parcelable[size];
        }
    };

    public Product$$Parcelable(Product product$$1) {
        this.product$$0 = product$$1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.product$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Product product$$1, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // -1 means this instance has not yet been written in this collection. Otherwise only its
        // key is written, so shared references stay shared.
        int identity = identityCollection.getKey(product$$1);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityCollection.put(product$$1));
        // The marker is -1 for null, or 1 followed by the long value. For example, productId 42
        // writes 1 and then 42, while a null productId writes only -1.
        if (product$$1.productId == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(product$$1.productId.longValue());
        }
        // Joda DateTime implements Serializable, so dates use writeSerializable, which also
        // accepts null.
        parcel.writeSerializable(product$$1.endDate);
        parcel.writeString(product$$1.price);
        if (product$$1.groupId == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(product$$1.groupId.longValue());
        }
        parcel.writeSerializable(product$$1.accessEndDate);
        if (product$$1.id == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(product$$1.id.longValue());
        }
        if (product$$1.progId == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(product$$1.progId.longValue());
        }
        parcel.writeString(product$$1.autorenewStatus);
        parcel.writeString(product$$1.productName);
        parcel.writeString(product$$1.status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Product getParcel() {
        return this.product$$0;
    }

    public static Product read(Parcel parcel, IdentityCollection identityCollection) {
        int key = parcel.readInt();
        // A finished key returns the already-built Product. A reserved key means a reference loop,
        // and an error is thrown.
        if (identityCollection.containsKey(key)) {
            if (!identityCollection.isReserved(key)) {
                return (Product) identityCollection.get(key);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // The slot is reserved before the fields are read, so a nested reference back to this key
        // is detected as a loop.
        int reservation = identityCollection.reserve();
        Product product = new Product();
        identityCollection.put(reservation, product);
        // Any negative marker means null and no long follows. Only a non-negative marker is
        // followed by a long, which matches the -1 or 1 written above.
        if (parcel.readInt() < 0) {
            product.productId = null;
        } else {
            product.productId = Long.valueOf(parcel.readLong());
        }
        // The cast matches the DateTime written at the same position; a null that was written
        // reads back as null.
        product.endDate = (DateTime) parcel.readSerializable();
        product.price = parcel.readString();
        if (parcel.readInt() < 0) {
            product.groupId = null;
        } else {
            product.groupId = Long.valueOf(parcel.readLong());
        }
        product.accessEndDate = (DateTime) parcel.readSerializable();
        if (parcel.readInt() < 0) {
            product.id = null;
        } else {
            product.id = Long.valueOf(parcel.readLong());
        }
        if (parcel.readInt() < 0) {
            product.progId = null;
        } else {
            product.progId = Long.valueOf(parcel.readLong());
        }
        product.autorenewStatus = parcel.readString();
        product.productName = parcel.readString();
        product.status = parcel.readString();
        // Maps the parcel's key to the finished object so later references to the same key resolve
        // to it.
        identityCollection.put(key, product);
        return product;
    }
}
