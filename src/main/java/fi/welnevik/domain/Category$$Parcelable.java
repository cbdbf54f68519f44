/*
 * Flattens a Category into an Android Parcel and rebuilds it, following the Parceler library's
 * wrapper protocol. writeToParcel and CREATOR.createFromParcel each start a fresh
 * IdentityCollection. They hand it to the static write and read, which pass it on to the nested
 * AdditionalData, Images, Image, LabelSet, ProductGroup and child Category serializers, so an
 * object reached more than once is written in full once and afterwards only by its integer key.
 * read must consume values in exactly the order write emits them, because nothing tags the fields:
 * adding, removing or reordering a field on one side only misaligns every value after it. Lists
 * travel as a leading size, with -1 meaning null, and enums travel as their name strings.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps a Category so it can go where an android.os.Parcelable is required, and unwraps it again
 * through getParcel.
 */
public class Category$$Parcelable implements Parcelable, ParcelWrapper<Category> {

    private Category category;

    public Category$$Parcelable(Category category) {
        this.category = category;
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new identity collection per top-level write means the keys only have meaning inside
        // this one parcel.
        write(category, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes the category's key first. An object already in identityMap is written as that key
     * alone; otherwise it gets a new key and all its fields follow. Because the key is assigned
     * before the fields, a child group that points back at an ancestor is written as a bare key
     * instead of recursing without end.
     */
    public static void write(Category category, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(category);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(category));
            // A null list is written as size -1 so read can tell it from an empty list, which is
            // written as 0 and comes back as an empty ArrayList; for example ["a","b"] is written
            // as 2, "a", "b".
            if (category.parentWonNames == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(category.parentWonNames.size());
                for (String name : category.parentWonNames) {
                    parcel.writeString(name);
                }
            }
            parcel.writeString(category.productionYears);
            // Booleans are written as 1 or 0, and read treats only 1 as true.
            parcel.writeInt(category.geoRegion ? 1 : 0);
            parcel.writeString(category.imdbId);
            parcel.writeString(category.origin);
            parcel.writeString(category.description);
            parcel.writeString(category.title);
            // Enums are stored by name, or as null when unset; read passes the name to valueOf, so
            // it must match a constant on the reading side.
            parcel.writeString(category.type == null ? null : category.type.name());
            parcel.writeInt(category.assetViewCount);
            parcel.writeString(category.productionCountries);
            parcel.writeString(category.episodePreviewTimeText);
            parcel.writeString(category.parentalRating);
            parcel.writeLong(category.defaultGroup);
            // This goes through the platform Parcelable mechanism rather than identityMap, so a
            // background shared by several categories is written in full at each occurrence.
            parcel.writeParcelable(category.bgColor, flags);
            if (category.genres == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(category.genres.size());
                for (String genre : category.genres) {
                    parcel.writeString(genre);
                }
            }
            parcel.writeInt(category.season);
            // DateTime is written with Java serialization, and read casts the result back.
            parcel.writeSerializable(category.expireDate);
            parcel.writeLong(category.highlightId);
            parcel.writeLong(category.id);
            parcel.writeInt(category.assetCount);
            parcel.writeString(category.productionCountryCodes);
            // The nested serializers share identityMap, so an object reachable from several places
            // is written in full only at its first occurrence.
            AdditionalData$$Parcelable.write(category.additionalData, parcel, flags, identityMap);
            Images$$Parcelable.write(category.images, parcel, flags, identityMap);
            parcel.writeString(category.episodeLiveTimeText);
            if (category.titleImages == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(category.titleImages.size());
                for (Image image : category.titleImages) {
                    Image$$Parcelable.write(image, parcel, flags, identityMap);
                }
            }
            if (category.groups == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(category.groups.size());
                // Child groups recurse into this same method with the same map, so the parcel
                // nests as deeply as the group tree does.
                for (Category group : category.groups) {
                    Category$$Parcelable.write(group, parcel, flags, identityMap);
                }
            }
            parcel.writeString(category.audioLanguage);
            parcel.writeInt(category.isChildren ? 1 : 0);
            parcel.writeInt(category.priority);
            if (category.labels == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(category.labels.size());
                for (LabelSet labelSet : category.labels) {
                    LabelSet$$Parcelable.write(labelSet, parcel, flags, identityMap);
                }
            }
            parcel.writeSerializable(category.createTime);
            parcel.writeString(category.subtitle);
            if (category.subtitleLanguages == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(category.subtitleLanguages.size());
                for (String language : category.subtitleLanguages) {
                    parcel.writeString(language);
                }
            }
            parcel.writeString(category.subType == null ? null : category.subType.name());
            if (category.productGroups == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(category.productGroups.size());
                for (ProductGroup productGroup : category.productGroups) {
                    ProductGroup$$Parcelable.write(productGroup, parcel, flags, identityMap);
                }
            }
            if (category.contentTags == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(category.contentTags.size());
                for (ContentTags contentTag : category.contentTags) {
                    // A null element is kept as a null string and read back as a null entry.
                    parcel.writeString(contentTag == null ? null : contentTag.name());
                }
            }
        }
    }

    @Override
    public Category getParcel() {
        return category;
    }

    /**
     * Android looks up this static field by name to rebuild the wrapper on the receiving side, so
     * its name, modifiers and type must stay as declared.
     */
    public static final Parcelable.Creator<Category$$Parcelable> CREATOR = new Parcelable.Creator<Category$$Parcelable>() {

        @Override
        public Category$$Parcelable[] newArray(int size) {
            return new Category$$Parcelable[size];
        }

        @Override
        public Category$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh identity collection per parcel read matches the fresh one used in
            // writeToParcel.
            return new Category$$Parcelable(read(parcel, new IdentityCollection()));
        }
    };

    /**
     * Reads the key that write emitted. A key already in identityMap returns the existing
     * instance, so shared references and cycles come back as the same object rather than as
     * copies.
     */
    public static Category read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key that is present but only reserved belongs to an object that is still being
            // built and cannot be returned yet; this is treated as an instance loop and reading
            // aborts with ParcelerRuntimeException.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Category) identityMap.get(identity);
        } else {
            int reservation = identityMap.reserve();
            Category category = new Category();
            // The empty Category is put into identityMap before any field is read, so its key is
            // no longer merely reserved while the nested reads below run.
            identityMap.put(reservation, category);
            int parentWonNamesSize = parcel.readInt();
            List<String> parentWonNames;
            // A negative size restores null, mirroring the -1 written for a null list; a size of
            // zero yields an empty list.
            if (parentWonNamesSize < 0) {
                parentWonNames = null;
            } else {
                parentWonNames = new ArrayList<String>(parentWonNamesSize);
                for (int i = 0; i < parentWonNamesSize; i++) {
                    parentWonNames.add(parcel.readString());
                }
            }
            category.parentWonNames = parentWonNames;
            category.productionYears = parcel.readString();
            // Any value other than 1 reads as false.
            category.geoRegion = parcel.readInt() == 1;
            category.imdbId = parcel.readString();
            category.origin = parcel.readString();
            category.description = parcel.readString();
            category.title = parcel.readString();
            String typeName = parcel.readString();
            // valueOf throws IllegalArgumentException when the name matches no ProgramType
            // constant.
            category.type = typeName == null ? null : ProgramType.valueOf(typeName);
            category.assetViewCount = parcel.readInt();
            category.productionCountries = parcel.readString();
            category.episodePreviewTimeText = parcel.readString();
            category.parentalRating = parcel.readString();
            category.defaultGroup = parcel.readLong();
            // This wrapper's class loader is used to locate the class named in the parcel for the
            // background.
            category.bgColor = (CategoryBackground) parcel.readParcelable(Category$$Parcelable.class.getClassLoader());
            int genresSize = parcel.readInt();
            List<String> genres;
            if (genresSize < 0) {
                genres = null;
            } else {
                genres = new ArrayList<String>(genresSize);
                for (int i = 0; i < genresSize; i++) {
                    genres.add(parcel.readString());
                }
            }
            category.genres = genres;
            category.season = parcel.readInt();
            category.expireDate = (DateTime) parcel.readSerializable();
            category.highlightId = parcel.readLong();
            category.id = parcel.readLong();
            category.assetCount = parcel.readInt();
            category.productionCountryCodes = parcel.readString();
            // These nested reads must keep the write order: additional data, then images, then the
            // episode live time text.
            category.additionalData = AdditionalData$$Parcelable.read(parcel, identityMap);
            category.images = Images$$Parcelable.read(parcel, identityMap);
            category.episodeLiveTimeText = parcel.readString();
            int titleImagesSize = parcel.readInt();
            List<Image> titleImages;
            if (titleImagesSize < 0) {
                titleImages = null;
            } else {
                titleImages = new ArrayList<Image>(titleImagesSize);
                for (int i = 0; i < titleImagesSize; i++) {
                    titleImages.add(Image$$Parcelable.read(parcel, identityMap));
                }
            }
            category.titleImages = titleImages;
            int groupsSize = parcel.readInt();
            List<Category> groups;
            if (groupsSize < 0) {
                groups = null;
            } else {
                groups = new ArrayList<Category>(groupsSize);
                for (int i = 0; i < groupsSize; i++) {
                    // Child groups are read recursively with the same map, so a child that was
                    // already read earlier returns that same instance.
                    groups.add(Category$$Parcelable.read(parcel, identityMap));
                }
            }
            category.groups = groups;
            category.audioLanguage = parcel.readString();
            category.isChildren = parcel.readInt() == 1;
            category.priority = parcel.readInt();
            int labelsSize = parcel.readInt();
            List<LabelSet> labels;
            if (labelsSize < 0) {
                labels = null;
            } else {
                labels = new ArrayList<LabelSet>(labelsSize);
                for (int i = 0; i < labelsSize; i++) {
                    labels.add(LabelSet$$Parcelable.read(parcel, identityMap));
                }
            }
            category.labels = labels;
            category.createTime = (DateTime) parcel.readSerializable();
            category.subtitle = parcel.readString();
            int subtitleLanguagesSize = parcel.readInt();
            List<String> subtitleLanguages;
            if (subtitleLanguagesSize < 0) {
                subtitleLanguages = null;
            } else {
                subtitleLanguages = new ArrayList<String>(subtitleLanguagesSize);
                for (int i = 0; i < subtitleLanguagesSize; i++) {
                    subtitleLanguages.add(parcel.readString());
                }
            }
            category.subtitleLanguages = subtitleLanguages;
            String subTypeName = parcel.readString();
            category.subType = subTypeName == null ? null : SubType.valueOf(subTypeName);
            int productGroupsSize = parcel.readInt();
            List<ProductGroup> productGroups;
            if (productGroupsSize < 0) {
                productGroups = null;
            } else {
                productGroups = new ArrayList<ProductGroup>(productGroupsSize);
                for (int i = 0; i < productGroupsSize; i++) {
                    productGroups.add(ProductGroup$$Parcelable.read(parcel, identityMap));
                }
            }
            category.productGroups = productGroups;
            int contentTagsSize = parcel.readInt();
            List<ContentTags> contentTags;
            if (contentTagsSize < 0) {
                contentTags = null;
            } else {
                contentTags = new ArrayList<ContentTags>(contentTagsSize);
                for (int i = 0; i < contentTagsSize; i++) {
                    String tagName = parcel.readString();
                    // Each non-null name becomes its ContentTags constant, and a null entry stays
                    // null.
                    contentTags.add(tagName == null ? null : ContentTags.valueOf(tagName));
                }
            }
            category.contentTags = contentTags;
            // Also registers the finished instance under the key read from the parcel, so later
            // occurrences of that key in this parcel return it.
            identityMap.put(identity, category);
            return category;
        }
    }
}
