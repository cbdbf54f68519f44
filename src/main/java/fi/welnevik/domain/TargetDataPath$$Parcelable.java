/*
 * Parcels a TargetDataPath as four strings and one boolean. The static write and read share an
 * IdentityCollection, so a repeated instance in one graph is stored once and read back as the same
 * object. The Parcelable entry points call these with a new collection each time, so keys never
 * carry over between parcels.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TargetDataPath$$Parcelable
    implements Parcelable, ParcelWrapper<TargetDataPath>
{

    private TargetDataPath targetDataPath;
    public static final Parcelable.Creator<TargetDataPath$$Parcelable> CREATOR
        = new Parcelable.Creator<TargetDataPath$$Parcelable>() {


        @Override
        public TargetDataPath$$Parcelable createFromParcel(Parcel parcel) {
            return new TargetDataPath$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public TargetDataPath$$Parcelable[] newArray(int size) {
            return new TargetDataPath$$Parcelable[size] ;
        }

    }
    ;

    public TargetDataPath$$Parcelable(TargetDataPath path) {
        targetDataPath = path;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(targetDataPath, parcel, flags, new IdentityCollection());
    }

    public static void write(TargetDataPath targetDataPath, Parcel parcel, int flags, IdentityCollection identityMap) {
        // Key -1 means the instance has not been written yet; any other value is emitted alone as
        // a back-reference.
        int identity = identityMap .getKey(targetDataPath);
        if (identity != (-1)) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(targetDataPath));
            // The order dataUrl, path, component, needsAuthentication, title must be mirrored by
            // read. Shifting one field would make a string slot be read as the boolean's int.
            parcel .writeString(targetDataPath .dataUrl);
            parcel .writeString(targetDataPath .path);
            parcel .writeString(targetDataPath .component);
            // The flag travels as an int, 1 for true and 0 for false.
            parcel .writeInt((targetDataPath .needsAuthentication? 1 : 0));
            parcel .writeString(targetDataPath .title);
        }
    }

    public static TargetDataPath read(Parcel parcel, IdentityCollection identityMap) {
        int id = parcel .readInt();
        if (identityMap .containsKey(id)) {
            if (identityMap .isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((TargetDataPath) identityMap .get(id));
        }
        // The instance is mapped under a reserved key while its fields are read, and under the
        // stream key afterwards. Meeting a reserved key at the top of read raises the loop
        // exception instead of returning a half-built object.
        int realId = identityMap .reserve();
        TargetDataPath targetDataPath;
        targetDataPath = new TargetDataPath() ;
        identityMap .put(realId, targetDataPath);
        targetDataPath .dataUrl = parcel .readString();
        targetDataPath .path = parcel .readString();
        targetDataPath .component = parcel .readString();
        // Only 1 decodes as true; any other int, such as 0 or 2, yields false.
        targetDataPath .needsAuthentication = (parcel .readInt()==1);
        targetDataPath .title = parcel .readString();
        identityMap .put(id, targetDataPath);
        return targetDataPath;
    }

    @Override
    public TargetDataPath getParcel() {
        return targetDataPath;
    }

}
