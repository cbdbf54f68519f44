/*
 * Writes a VideoObject to an Android Parcel and rebuilds it for Parceler. Each record is an
 * identity key followed, on first sight of the instance, by its Video asset and then its Category,
 * both handed to their own converters with the same IdentityCollection. Sharing that collection
 * means a Video or Category referenced from several objects in one parcel is written once and
 * rebuilt as one shared instance.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class VideoObject$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<VideoObject> {

    public static final Parcelable.Creator<VideoObject$$Parcelable> CREATOR = new Parcelable.Creator<VideoObject$$Parcelable>() {

        @Override
        public VideoObject$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel uses a fresh identity collection.
            return new VideoObject$$Parcelable(VideoObject$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        @SuppressWarnings({ "unchecked", "UnusedDeclaration" })
        public VideoObject$$Parcelable[] newArray(int size) {
            return new VideoObject$$Parcelable[size];
        }

    };

    private VideoObject videoObject;

    public VideoObject$$Parcelable(VideoObject videoObject) {
        this.videoObject = videoObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(videoObject, parcel, flags, new IdentityCollection());
    }

    public static VideoObject read(Parcel parcel, IdentityCollection identityMap) {
        int key = parcel.readInt();
        // A known key returns the cached object; a key that is still reserved means a cycle
        // through this object and throws.
        if (identityMap.containsKey(key)) {
            if (identityMap.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (VideoObject) identityMap.get(key);
        }
        int reservedKey = identityMap.reserve();
        VideoObject videoObject = new VideoObject();
        // Registering early lets the nested asset and category reads resolve references back to
        // this object.
        identityMap.put(reservedKey, videoObject);
        // The asset is read before the category, matching write; swapping the order on only one
        // side would misread the parcel.
        videoObject.asset = Video$$Parcelable.read(parcel, identityMap);
        videoObject.category = Category$$Parcelable.read(parcel, identityMap);
        identityMap.put(key, videoObject);
        return videoObject;
    }

    public static void write(VideoObject videoObject, Parcel parcel, int parcelableFlags, IdentityCollection identityMap) {
        int key = identityMap.getKey(videoObject);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identityMap.put(videoObject));
            Video$$Parcelable.write(videoObject.asset, parcel, parcelableFlags, identityMap);
            Category$$Parcelable.write(videoObject.category, parcel, parcelableFlags, identityMap);
        }
    }

    @Override
    public VideoObject getParcel() {
        return videoObject;
    }

}
