/*
 * Moves a Features flag set through an Android Parcel: write emits 21 booleans as 1 or 0 ints and
 * one long, and read rebuilds a new Features from the same sequence. An IdentityCollection, fresh
 * for each writeToParcel or createFromParcel, gives each object an int key so a Features met twice
 * in one pass is written once and read as one shared instance. Because the parcel carries no field
 * names, write and read must list the fields in the same order.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Features$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<fi.welnevik.domain.Features> {

    public static final Parcelable.Creator<Features$$Parcelable> CREATOR = new Parcelable.Creator<Features$$Parcelable>()
    {
        public Features$$Parcelable createFromParcel(Parcel parcel)
        {
            // createFromParcel expects the parcel positioned at the identity key that write put
            // first.
            return new Features$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        public Features$$Parcelable[] newArray(int size)
        {
            return new Features$$Parcelable[size];
        }

    }
    ;
    private fi.welnevik.domain.Features features;

    public Features$$Parcelable(fi.welnevik.domain.Features wrapped)
    {
        features = wrapped;
    }

    /**
     * Zero tells Android the parcel holds no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(features, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(fi.welnevik.domain.Features source, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap)
    {
        // getKey returns -1 for an object not yet seen in this pass; a known one is written as
        // just its key.
        int identity = identityMap . getKey(source);
        if (identity != (-1)) {
            parcel . writeInt(identity);
        } else {
            // put assigns the next key, which goes out first so read can look the object up before
            // its fields.
            parcel . writeInt(identityMap . put(source));
            parcel . writeInt(source .globalOfflineFilterEnabled ? 1 : 0);
            parcel . writeInt(source .analyticsEnabled ? 1 : 0);
            parcel . writeInt(source .favoritesEnabled ? 1 : 0);
            parcel . writeInt(source .recommendationsEnabled ? 1 : 0);
            parcel . writeInt(source .daiAdvertisingEnabled ? 1 : 0);
            parcel . writeInt(source .contentRatingSummaryEnabled ? 1 : 0);
            parcel . writeInt(source .news24PushVideoRewind ? 1 : 0);
            parcel . writeInt(source .contentRatingEnabled ? 1 : 0);
            // The only non-boolean field, written ninth with writeLong; read must call readLong at
            // the same point or every later flag shifts.
            parcel . writeLong(source .timeOffsetFromLive);
            parcel . writeInt(source .channelsEnabled ? 1 : 0);
            parcel . writeInt(source .resumeEnabled ? 1 : 0);
            parcel . writeInt(source .useNewOVP ? 1 : 0);
            parcel . writeInt(source .kidsModeEnabled ? 1 : 0);
            parcel . writeInt(source .supportChatEnabled ? 1 : 0);
            parcel . writeInt(source .news24PushToClipRedirect ? 1 : 0);
            parcel . writeInt(source .favoritesStripEnabled ? 1 : 0);
            parcel . writeInt(source .requireEmailConfirmationEnabled ? 1 : 0);
            parcel . writeInt(source .playerRecommendationsEnabled ? 1 : 0);
            parcel . writeInt(source .news24PushNotificationsSettingEnabled ? 1 : 0);
            parcel . writeInt(source .searchEnabled ? 1 : 0);
            parcel . writeInt(source .velmenixEnabled ? 1 : 0);
            parcel . writeInt(source .recommendationsStripEnabled ? 1 : 0);
        }
    }

    public fi.welnevik.domain.Features getParcel()
    {
        return features;
    }

    public static fi.welnevik.domain.Features read(Parcel parcel, org.parceler.IdentityCollection identityMap)
    {
        int identity = parcel . readInt();
        if (identityMap .containsKey(identity)) {
            // A key still reserved signals an instance loop, and reading aborts with an exception.
            if (identityMap .isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((fi.welnevik.domain.Features) identityMap .get(identity));
        }
        // The reserved slot registers the new object before its fields are read.
        int pos = identityMap .reserve();
        fi.welnevik.domain.Features result = new fi.welnevik.domain.Features();
        identityMap .put(pos, result);
        // Only exactly 1 becomes true; any other int reads as false.
        result .globalOfflineFilterEnabled = parcel . readInt() == 1;
        result .analyticsEnabled = parcel . readInt() == 1;
        result .favoritesEnabled = parcel . readInt() == 1;
        result .recommendationsEnabled = parcel . readInt() == 1;
        result .daiAdvertisingEnabled = parcel . readInt() == 1;
        result .contentRatingSummaryEnabled = parcel . readInt() == 1;
        result .news24PushVideoRewind = parcel . readInt() == 1;
        result .contentRatingEnabled = parcel . readInt() == 1;
        // Read back in the same ninth slot it was written in.
        result .timeOffsetFromLive = parcel . readLong();
        result .channelsEnabled = parcel . readInt() == 1;
        result .resumeEnabled = parcel . readInt() == 1;
        result .useNewOVP = parcel . readInt() == 1;
        result .kidsModeEnabled = parcel . readInt() == 1;
        result .supportChatEnabled = parcel . readInt() == 1;
        result .news24PushToClipRedirect = parcel . readInt() == 1;
        result .favoritesStripEnabled = parcel . readInt() == 1;
        result .requireEmailConfirmationEnabled = parcel . readInt() == 1;
        result .playerRecommendationsEnabled = parcel . readInt() == 1;
        result .news24PushNotificationsSettingEnabled = parcel . readInt() == 1;
        result .searchEnabled = parcel . readInt() == 1;
        result .velmenixEnabled = parcel . readInt() == 1;
        result .recommendationsStripEnabled = parcel . readInt() == 1;
        // Storing under the parcel's key lets a later reference to this key return this same
        // instance.
        identityMap .put(identity, result);
        return result;
    }

}
