/*
 * Wraps a DataSource so Android can pass it in a Parcel, writing its URL and authentication flag
 * and rebuilding them in the same order. An IdentityCollection maps each object to an integer key,
 * so an object seen twice in one pass is written once and read back as the same instance.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class DataSource$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<fi.welnevik.domain.DataSource> {

    public static final Parcelable.Creator<DataSource$$Parcelable> CREATOR = new Parcelable.Creator<DataSource$$Parcelable>()
    {
        public DataSource$$Parcelable createFromParcel(Parcel parcel)
        {
            // Each unparcel starts a fresh IdentityCollection, so keys only mean something within
            // one parcel.
            return new DataSource$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public DataSource$$Parcelable[] newArray(int size)
        {
            return new DataSource$$Parcelable[size];
        }

    }
    ;
    private fi.welnevik.domain.DataSource dataSource;

    public DataSource$$Parcelable(fi.welnevik.domain.DataSource wrapped)
    {
        dataSource = wrapped;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(dataSource, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(fi.welnevik.domain.DataSource source, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap)
    {
        // getKey gives -1 for an object not yet written; otherwise only its key is written, so a
        // second write of the same object costs one int.
        int identity = identityMap . getKey(source);
        if (identity != (-1)) {
            parcel . writeInt(identity);
        } else {
            parcel . writeInt(identityMap . put(source));
            parcel . writeString(source .dataUrl);
            // Booleans travel as 1 or 0; read treats only 1 as true.
            parcel . writeInt(source .needsAuthentication ? 1 : 0);
        }
    }

    public fi.welnevik.domain.DataSource getParcel()
    {
        return dataSource;
    }

    public static fi.welnevik.domain.DataSource read(Parcel parcel, org.parceler.IdentityCollection identityMap)
    {
        int identity = parcel . readInt();
        if (identityMap .containsKey(identity)) {
            // A key still marked reserved signals an instance loop, and reading stops with an
            // exception instead of returning a partly built object.
            if (identityMap .isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((fi.welnevik.domain.DataSource) identityMap .get(identity));
        }
        int pos = identityMap .reserve();
        fi.welnevik.domain.DataSource result = new fi.welnevik.domain.DataSource();
        identityMap .put(pos, result);
        // Fields must be read in exactly the order write emits them; swapping the two would
        // misalign both values.
        result .dataUrl = parcel . readString();
        result .needsAuthentication = parcel . readInt() == 1;
        identityMap .put(identity, result);
        return result;
    }

}
