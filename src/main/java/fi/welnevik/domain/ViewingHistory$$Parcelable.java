/*
 * Wraps a ViewingHistory so Android can pass it through a Parcel. writeToParcel and the CREATOR
 * each start a fresh IdentityCollection and then call the static write or read. Other wrappers can
 * call write and read directly with their own collection, which shares it across nested objects.
 * Each instance goes into the parcel as an int identity, and its three long fields follow only the
 * first time that instance appears.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ViewingHistory$$Parcelable
    implements Parcelable, ParcelWrapper<fi.welnevik.domain.ViewingHistory>
{

    private fi.welnevik.domain.ViewingHistory viewingHistory;

    public ViewingHistory$$Parcelable(fi.welnevik.domain.ViewingHistory viewingHistory) {
        this.viewingHistory = viewingHistory;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(viewingHistory, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes only the identity when this instance is already in identityMap. Otherwise it
     * registers the instance and writes assetId, totalTime and position, in the order read
     * expects.
     */
    public static void write(fi.welnevik.domain.ViewingHistory viewingHistory, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(viewingHistory);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(viewingHistory));
            parcel .writeLong(viewingHistory.assetId);
            parcel .writeLong(viewingHistory.totalTime);
            parcel .writeLong(viewingHistory.position);
        }
    }

    /**
     * Reads back what write produced, in the same field order. A known identity returns the
     * instance already built instead of a copy. If that identity is still marked reserved in the
     * map, reading stops with an exception.
     */
    public static fi.welnevik.domain.ViewingHistory read(Parcel parcel, IdentityCollection identityMap) {
        fi.welnevik.domain.ViewingHistory viewingHistory;
        int i;
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((fi.welnevik.domain.ViewingHistory) identityMap .get(identity));
        } else {
            // The new instance is stored under a reserved key before its fields are read, and once
            // they are set it is also stored under the identity taken from the stream.
            i = identityMap .reserve();
            viewingHistory = new fi.welnevik.domain.ViewingHistory();
            identityMap .put(i, viewingHistory);
            viewingHistory .assetId = parcel .readLong();
            viewingHistory .totalTime = parcel .readLong();
            viewingHistory .position = parcel .readLong();
            identityMap .put(identity, viewingHistory);
            return viewingHistory;
        }
    }

    public static final Parcelable.Creator<ViewingHistory$$Parcelable> CREATOR = new Parcelable.Creator<ViewingHistory$$Parcelable>() {


        public ViewingHistory$$Parcelable createFromParcel(Parcel parcel) {
            return new ViewingHistory$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public ViewingHistory$$Parcelable[] newArray(int size) {
            return new ViewingHistory$$Parcelable[size] ;
        }

    }
    ;

    @Override
    public fi.welnevik.domain.ViewingHistory getParcel() {
        return viewingHistory;
    }

}
