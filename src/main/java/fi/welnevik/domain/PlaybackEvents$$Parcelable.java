/*
 * Wraps a PlaybackEvents so it can travel in an Android Parcel, using Parceler's
 * IdentityCollection to track instances. CREATOR and writeToParcel each start a fresh
 * IdentityCollection and call the static read or write. Other wrappers can call those static
 * methods with a shared collection. write emits an identity key and then six fields. read must
 * consume them in exactly the same order, because a Parcel is read sequentially.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PlaybackEvents$$Parcelable implements Parcelable, ParcelWrapper<PlaybackEvents> {

    private PlaybackEvents playbackEvents$$0;
    public static final Parcelable.Creator<PlaybackEvents$$Parcelable> CREATOR = new Parcelable.Creator<PlaybackEvents$$Parcelable>() {

        @Override
        public PlaybackEvents$$Parcelable createFromParcel(Parcel parcel) {
            return new PlaybackEvents$$Parcelable(PlaybackEvents$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public PlaybackEvents$$Parcelable[] newArray(int size) {
            return new PlaybackEvents$$Parcelable[size];
        }
    };

    public PlaybackEvents$$Parcelable(PlaybackEvents playbackEvents$$1) {
        this.playbackEvents$$0 = playbackEvents$$1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.playbackEvents$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(PlaybackEvents playbackEvents$$1, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey returns -1 for an instance not yet written in this collection. A known instance
        // is written as its key alone, so repeated references come back as one shared object.
        int identity = identityCollection.getKey(playbackEvents$$1);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put registers the instance and returns its new key, which is written before the fields.
        parcel.writeInt(identityCollection.put(playbackEvents$$1));
        parcel.writeString(playbackEvents$$1.site);
        parcel.writeLong(playbackEvents$$1.assetId);
        parcel.writeInt(playbackEvents$$1.progress);
        parcel.writeString(playbackEvents$$1.eventType);
        parcel.writeLong(playbackEvents$$1.categoryId);
        parcel.writeString(playbackEvents$$1.timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PlaybackEvents getParcel() {
        return this.playbackEvents$$0;
    }

    public static PlaybackEvents read(Parcel parcel, IdentityCollection identityCollection) {
        int key = parcel.readInt();
        // A key already in the collection means the instance was built earlier. A key that is
        // still reserved means the instance is under construction, which is a reference loop, so
        // an error is thrown.
        if (identityCollection.containsKey(key)) {
            if (!identityCollection.isReserved(key)) {
                return (PlaybackEvents) identityCollection.get(key);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // A slot is reserved before any field is read, so a nested reference back to this key is
        // seen as reserved rather than missing.
        int reservation = identityCollection.reserve();
        PlaybackEvents playbackEvents = new PlaybackEvents();
        identityCollection.put(reservation, playbackEvents);
        playbackEvents.site = parcel.readString();
        playbackEvents.assetId = parcel.readLong();
        playbackEvents.progress = parcel.readInt();
        playbackEvents.eventType = parcel.readString();
        playbackEvents.categoryId = parcel.readLong();
        playbackEvents.timestamp = parcel.readString();
        // Registers the finished object under the key read from the parcel, so later occurrences
        // of the same key return this instance.
        identityCollection.put(key, playbackEvents);
        return playbackEvents;
    }
}
