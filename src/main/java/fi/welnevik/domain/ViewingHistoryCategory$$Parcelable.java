/*
 * Wraps a ViewingHistoryCategory so Android can pass it through a Parcel. It can travel on its own
 * through writeToParcel and the CREATOR, or nested inside another object through the static write
 * and read. Each instance is written as an int identity, and name and id follow only the first
 * time that instance appears in the given IdentityCollection.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ViewingHistoryCategory$$Parcelable
    implements Parcelable, ParcelWrapper<fi.welnevik.domain.ViewingHistoryCategory>
{

    private fi.welnevik.domain.ViewingHistoryCategory viewingHistoryCategory;

    public ViewingHistoryCategory$$Parcelable(fi.welnevik.domain.ViewingHistoryCategory viewingHistoryCategory) {
        this.viewingHistoryCategory = viewingHistoryCategory;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(viewingHistoryCategory, parcel, flags, new IdentityCollection());
    }

    /**
     * The caller's identityMap decides whether name and id are written: a category already put in
     * it is written as its identity alone.
     */
    public static void write(fi.welnevik.domain.ViewingHistoryCategory viewingHistoryCategory, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(viewingHistoryCategory);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(viewingHistoryCategory));
            parcel .writeString(viewingHistoryCategory.name);
            parcel .writeLong(viewingHistoryCategory.id);
        }
    }

    /**
     * Reads name as a string and then id as a long, matching write. A repeated identity returns
     * the same instance, so two records that share one category still share it after reading. An
     * identity still marked reserved throws.
     */
    public static fi.welnevik.domain.ViewingHistoryCategory read(Parcel parcel, IdentityCollection identityMap) {
        fi.welnevik.domain.ViewingHistoryCategory viewingHistoryCategory;
        int i;
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((fi.welnevik.domain.ViewingHistoryCategory) identityMap .get(identity));
        } else {
            // A key is reserved and the empty instance stored before its fields are read. The
            // identity from the stream is bound only after they are set.
            i = identityMap .reserve();
            viewingHistoryCategory = new fi.welnevik.domain.ViewingHistoryCategory();
            identityMap .put(i, viewingHistoryCategory);
            viewingHistoryCategory .name = parcel .readString();
            viewingHistoryCategory .id = parcel .readLong();
            identityMap .put(identity, viewingHistoryCategory);
            return viewingHistoryCategory;
        }
    }

    public static final Parcelable.Creator<ViewingHistoryCategory$$Parcelable> CREATOR = new Parcelable.Creator<ViewingHistoryCategory$$Parcelable>() {


        public ViewingHistoryCategory$$Parcelable createFromParcel(Parcel parcel) {
            return new ViewingHistoryCategory$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public ViewingHistoryCategory$$Parcelable[] newArray(int size) {
            return new ViewingHistoryCategory$$Parcelable[size] ;
        }

    }
    ;

    @Override
    public fi.welnevik.domain.ViewingHistoryCategory getParcel() {
        return viewingHistoryCategory;
    }

}
