/*
 * Flattens a ConfigItem into an Android Parcel and rebuilds it for Parceler. The static write and
 * read walk more than twenty fields in one fixed order that both must share: strings, ints and
 * longs directly, lists as a length plus elements, apiLevelRules through Java serialisation, and
 * nested Features, Image and QualityOptions through their own wrappers. One IdentityCollection is
 * threaded through every nested call, so shared instances are written once and come back as a
 * single object. writeToParcel and the CREATOR each start with a fresh collection.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ConfigItem$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.ConfigItem> {

    private fi.welnevik.domain.ConfigItem configItem;

    public ConfigItem$$Parcelable(fi.welnevik.domain.ConfigItem configItem) {
        this.configItem = configItem;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(configItem, parcel, flags, new IdentityCollection());
    }

    public static void write(fi.welnevik.domain.ConfigItem item, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(item);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // A new key from put precedes the fields. An already-seen item was written as its key
            // alone in the branch above.
            parcel.writeInt(identityMap.put(item));
            parcel.writeString(item.katsomoServiceUrl);
            parcel.writeString(item.serviceMessagesUrl);
            // A null product list is written as -1, and a non-null one as its size followed by one
            // entry per element.
            if (item.hvodProducts == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(item.hvodProducts.size());
                // Each Long entry gets its own marker: -1 for null, otherwise 1 followed by the
                // value. Example: the list [5, null] writes 2, then 1 and 5, then -1.
                for (java.lang.Long productId : item.hvodProducts) {
                    if (productId == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(1);
                        parcel.writeLong(productId);
                    }
                }
            }
            parcel.writeString(item.dynamicMbApiUrl);
            parcel.writeInt(item.authenticationInterval);
            parcel.writeString(item.webSiteUrl);
            parcel.writeInt(item.liveHeartbeatInterval);
            // Nested objects are written inline through their own wrappers with the same
            // identityMap, so an instance referenced twice is written once and restored as one
            // object.
            fi.welnevik.domain.Features$$Parcelable.write(item.features, parcel, flags, identityMap);
            parcel.writeString(item.staticMbApiUrl);
            // apiLevelRules goes through Java serialisation, so its class must stay Serializable.
            // read casts the result back to ApiLevelRules.
            parcel.writeSerializable(item.apiLevelRules);
            parcel.writeLong(item.news24AssetId);
            parcel.writeLong(item.news24CategoryId);
            parcel.writeInt(item.minVersion);
            // Login images use the same -1-or-size prefix, and each image carries its own identity
            // key from Image$$Parcelable.
            if (item.loginImages == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(item.loginImages.size());
                for (fi.welnevik.domain.Image image : item.loginImages) {
                    fi.welnevik.domain.Image$$Parcelable.write(image, parcel, flags, identityMap);
                }
            }
            parcel.writeInt(item.contentPageSize);
            parcel.writeLong(item.newsStreamMaxSeekRange);
            parcel.writeInt(item.deferredContentPageSize);
            parcel.writeString(item.termsVersion);
            parcel.writeInt(item.progressUpdateInterval);
            parcel.writeInt(item.videoWatchedProgress);
            parcel.writeString(item.playbackEventsUrl);
            parcel.writeString(item.vimondApiUrl);
            parcel.writeString(item.trickplayUrl);
            parcel.writeString(item.updateLink);
            // qualityOptions comes last, and read must consume it last as well, or every field
            // after a mismatch is misread.
            fi.welnevik.domain.QualityOptions$$Parcelable.write(item.qualityOptions, parcel, flags, identityMap);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public fi.welnevik.domain.ConfigItem getParcel() {
        return configItem;
    }

    public static final Parcelable.Creator<ConfigItem$$Parcelable> CREATOR = new Parcelable.Creator<ConfigItem$$Parcelable>() {
        @Override
        public ConfigItem$$Parcelable[] newArray(int size) {
            return new ConfigItem$$Parcelable[size];
        }

        @Override
        public ConfigItem$$Parcelable createFromParcel(Parcel parcel) {
            return new ConfigItem$$Parcelable(read(parcel, new IdentityCollection()));
        }
    };

    /**
     * Mirrors write field for field. It returns an already-restored item for a known key, and
     * otherwise builds a new one under a reservation.
     */
    public static fi.welnevik.domain.ConfigItem read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key means this item is still being built further up the chain, so a
            // reference back to it is a cycle that cannot be resolved.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (fi.welnevik.domain.ConfigItem) identityMap.get(identity);
        }
        // The item is registered before its fields are read, so nested reads that share
        // identityMap can detect loops through it.
        int reservation = identityMap.reserve();
        fi.welnevik.domain.ConfigItem item = new fi.welnevik.domain.ConfigItem();
        identityMap.put(reservation, item);
        item.katsomoServiceUrl = parcel.readString();
        item.serviceMessagesUrl = parcel.readString();
        int productCount = parcel.readInt();
        java.util.List<java.lang.Long> products;
        if (productCount < 0) {
            products = null;
        } else {
            products = new java.util.ArrayList<java.lang.Long>(productCount);
            for (int i = 0; i < productCount; i++) {
                java.lang.Long productId;
                // Reads the per-entry marker that write emitted. Only a non-negative marker is
                // followed by a long.
                if (parcel.readInt() < 0) {
                    productId = null;
                } else {
                    productId = parcel.readLong();
                }
                products.add(productId);
            }
        }
        item.hvodProducts = products;
        item.dynamicMbApiUrl = parcel.readString();
        item.authenticationInterval = parcel.readInt();
        item.webSiteUrl = parcel.readString();
        item.liveHeartbeatInterval = parcel.readInt();
        // The nested read consumes exactly the data its write produced, so the next readString
        // lines up with staticMbApiUrl. It also replaces the default Features set by the field
        // initialiser.
        fi.welnevik.domain.Features features = fi.welnevik.domain.Features$$Parcelable.read(parcel, identityMap);
        item.features = features;
        item.staticMbApiUrl = parcel.readString();
        item.apiLevelRules = (fi.welnevik.domain.ApiLevelRules) parcel.readSerializable();
        item.news24AssetId = parcel.readLong();
        item.news24CategoryId = parcel.readLong();
        item.minVersion = parcel.readInt();
        int imageCount = parcel.readInt();
        java.util.List<fi.welnevik.domain.Image> images;
        if (imageCount < 0) {
            images = null;
        } else {
            images = new java.util.ArrayList<fi.welnevik.domain.Image>(imageCount);
            for (int i = 0; i < imageCount; i++) {
                // Each image read shares identityMap, so an image that appears twice resolves to
                // the same instance.
                images.add(fi.welnevik.domain.Image$$Parcelable.read(parcel, identityMap));
            }
        }
        item.loginImages = images;
        item.contentPageSize = parcel.readInt();
        item.newsStreamMaxSeekRange = parcel.readLong();
        item.deferredContentPageSize = parcel.readInt();
        item.termsVersion = parcel.readString();
        item.progressUpdateInterval = parcel.readInt();
        item.videoWatchedProgress = parcel.readInt();
        item.playbackEventsUrl = parcel.readString();
        item.vimondApiUrl = parcel.readString();
        item.trickplayUrl = parcel.readString();
        item.updateLink = parcel.readString();
        fi.welnevik.domain.QualityOptions qualityOptions = fi.welnevik.domain.QualityOptions$$Parcelable.read(parcel, identityMap);
        item.qualityOptions = qualityOptions;
        // Stores the finished item under the key from the parcel, so later references to that key
        // return it.
        identityMap.put(identity, item);
        return item;
    }
}
