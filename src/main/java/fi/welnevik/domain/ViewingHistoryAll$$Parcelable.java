/*
 * Wraps a ViewingHistoryAll so Android can pass it through a Parcel. The static write and read
 * walk the object field by field and hand progress, completed and category to their own wrappers
 * together with the same IdentityCollection. That way an object reached twice within one parcel is
 * written once and read back as one instance. writeToParcel and the CREATOR start with a fresh
 * collection each time.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ViewingHistoryAll$$Parcelable
    implements Parcelable, ParcelWrapper<fi.welnevik.domain.ViewingHistoryAll>
{

    private fi.welnevik.domain.ViewingHistoryAll viewingHistoryAll;

    public ViewingHistoryAll$$Parcelable(fi.welnevik.domain.ViewingHistoryAll viewingHistoryAll) {
        this.viewingHistoryAll = viewingHistoryAll;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(viewingHistoryAll, parcel, flags, new IdentityCollection());
    }

    /**
     * After the int identity, the order is progress, completed, title and category, then the
     * inherited assetId, totalTime and position. Read must consume the same order, so adding or
     * moving a field means changing both methods.
     */
    public static void write(fi.welnevik.domain.ViewingHistoryAll viewingHistoryAll, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(viewingHistoryAll);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(viewingHistoryAll));
            fi.welnevik.domain.Progress$$Parcelable.write(viewingHistoryAll.progress, parcel, flags, identityMap);
            fi.welnevik.domain.Completed$$Parcelable.write(viewingHistoryAll.completed, parcel, flags, identityMap);
            parcel .writeString(viewingHistoryAll.title);
            fi.welnevik.domain.ViewingHistoryCategory$$Parcelable.write(viewingHistoryAll.category, parcel, flags, identityMap);
            parcel .writeLong(viewingHistoryAll.assetId);
            parcel .writeLong(viewingHistoryAll.totalTime);
            parcel .writeLong(viewingHistoryAll.position);
        }
    }

    /**
     * A known identity returns the instance built earlier instead of reading any fields. If that
     * identity is still marked reserved in the map, reading stops with an exception.
     */
    public static fi.welnevik.domain.ViewingHistoryAll read(Parcel parcel, IdentityCollection identityMap) {
        fi.welnevik.domain.ViewingHistoryAll viewingHistoryAll;
        int i;
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((fi.welnevik.domain.ViewingHistoryAll) identityMap .get(identity));
        } else {
            // The instance is created and put under a reserved key before the nested reads, which
            // receive the same identityMap. When all fields are set, it is also stored under the
            // identity read from the stream.
            i = identityMap .reserve();
            viewingHistoryAll = new fi.welnevik.domain.ViewingHistoryAll();
            identityMap .put(i, viewingHistoryAll);
            viewingHistoryAll .progress = fi.welnevik.domain.Progress$$Parcelable.read(parcel, identityMap);
            viewingHistoryAll .completed = fi.welnevik.domain.Completed$$Parcelable.read(parcel, identityMap);
            viewingHistoryAll .title = parcel .readString();
            viewingHistoryAll .category = fi.welnevik.domain.ViewingHistoryCategory$$Parcelable.read(parcel, identityMap);
            viewingHistoryAll .assetId = parcel .readLong();
            viewingHistoryAll .totalTime = parcel .readLong();
            viewingHistoryAll .position = parcel .readLong();
            identityMap .put(identity, viewingHistoryAll);
            return viewingHistoryAll;
        }
    }

    public static final Parcelable.Creator<ViewingHistoryAll$$Parcelable> CREATOR = new Parcelable.Creator<ViewingHistoryAll$$Parcelable>() {


        public ViewingHistoryAll$$Parcelable createFromParcel(Parcel parcel) {
            // Each parcel is read with its own new IdentityCollection, so identities are matched
            // only within one parcel.
            return new ViewingHistoryAll$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public ViewingHistoryAll$$Parcelable[] newArray(int size) {
            return new ViewingHistoryAll$$Parcelable[size] ;
        }

    }
    ;

    @Override
    public fi.welnevik.domain.ViewingHistoryAll getParcel() {
        return viewingHistoryAll;
    }

}
