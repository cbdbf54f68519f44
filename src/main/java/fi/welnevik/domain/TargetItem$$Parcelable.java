/*
 * Parcels a TargetItem together with its nested objects. Its strings are written directly, its
 * list of Image goes out as a count followed by each Image through Image$$Parcelable, and its
 * Target goes through Target$$Parcelable. One IdentityCollection is threaded through every nested
 * call, so an Image or Target shared between items in the same parcel is written once and restored
 * as one instance.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TargetItem$$Parcelable
    implements Parcelable, ParcelWrapper<TargetItem>
{

    private TargetItem targetItem;
    public static final Parcelable.Creator<TargetItem$$Parcelable> CREATOR
        = new Parcelable.Creator<TargetItem$$Parcelable>() {


        @Override
        public TargetItem$$Parcelable createFromParcel(Parcel parcel) {
            return new TargetItem$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public TargetItem$$Parcelable[] newArray(int size) {
            return new TargetItem$$Parcelable[size] ;
        }

    }
    ;

    public TargetItem$$Parcelable(TargetItem item) {
        targetItem = item;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(targetItem, parcel, flags, new IdentityCollection());
    }

    public static void write(TargetItem targetItem, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(targetItem);
        if (identity != (-1)) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(targetItem));
            parcel .writeString(targetItem .image);
            // A null list is encoded as count -1, distinct from the 0 of an empty list, so read
            // can restore null rather than an empty list.
            if (targetItem .images == null) {
                parcel .writeInt((-1));
            } else {
                parcel .writeInt(targetItem .images.size());
                Iterator<Image> iterator = targetItem .images.iterator();
                while (iterator .hasNext()) {
                    // Each nested write gets the same identityMap, which keeps keys unique across
                    // the whole graph.
                    Image$$Parcelable.write(iterator .next(), parcel, flags, identityMap);
                }
            }
            parcel .writeString(targetItem .subtitle);
            parcel .writeString(targetItem .title);
            // The Target is written last, after title, and read expects it in that position.
            Target$$Parcelable.write(targetItem .target, parcel, flags, identityMap);
        }
    }

    public static TargetItem read(Parcel parcel, IdentityCollection identityMap) {
        int id = parcel .readInt();
        if (identityMap .containsKey(id)) {
            if (identityMap .isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((TargetItem) identityMap .get(id));
        }
        // Mapping the half-built item under a reserved key first lets the isReserved check flag a
        // key reached again while this item's nested Images and Target are still being read.
        int realId = identityMap .reserve();
        TargetItem targetItem;
        targetItem = new TargetItem() ;
        identityMap .put(realId, targetItem);
        targetItem .image = parcel .readString();
        int count = parcel .readInt();
        List<Image> list;
        // Any negative count, such as the -1 written for a null list, gives a null field.
        // Otherwise an ArrayList presized to count is filled in stream order.
        if (count < 0) {
            list = null;
        } else {
            list = new ArrayList<Image>(count);
            for (int i = 0; i < count; i++) {
                list .add(Image$$Parcelable.read(parcel, identityMap));
            }
        }
        targetItem .images = list;
        targetItem .subtitle = parcel .readString();
        targetItem .title = parcel .readString();
        targetItem .target = Target$$Parcelable.read(parcel, identityMap);
        // The item is registered under its stream key only after the nested Target has been read.
        identityMap .put(id, targetItem);
        return targetItem;
    }

    @Override
    public TargetItem getParcel() {
        return targetItem;
    }

}
