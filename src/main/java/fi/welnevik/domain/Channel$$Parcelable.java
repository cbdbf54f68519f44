/*
 * Flattens a Channel into an Android Parcel and rebuilds it field by field, so a Channel can be
 * placed in a Bundle or Intent through Parceler's ParcelWrapper contract. writeToParcel and
 * CREATOR are the platform entry points. Each starts a fresh IdentityCollection and hands it to
 * the static write or read, which take the collection as a parameter so an enclosing wrapper can
 * share it. The collection gives every object a numeric key, so an instance met again is written
 * as its key alone and read back as the same object. read must consume values in exactly the order
 * write emits them, and nested objects are delegated to their own $$Parcelable classes with the
 * same collection.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * The instance only holds one Channel; all encoding is done by the static write and read.
 */
public class Channel$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.Channel> {

  /**
   * Set by the constructor, either directly or from CREATOR, and returned unchanged by getParcel.
   */
  private fi.welnevik.domain.Channel channel;

  public Channel$$Parcelable(fi.welnevik.domain.Channel channel) {
    this.channel = channel;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A new IdentityCollection for each top-level write means keys restart for every parcel, and
    // references are deduplicated only within this one call tree.
    write(channel, parcel, flags, new IdentityCollection());
  }

  /**
   * The layout is an int key and then, only the first time an object is seen, every field in a
   * fixed order. A collection is written as a size int followed by its elements, with -1 as the
   * size when the collection is null.
   */
  public static void write(fi.welnevik.domain.Channel channel, Parcel parcel, int flags, IdentityCollection identityMap) {
    // getKey returns -1 for an object not yet in the collection. A known object costs one int, so
    // the same Channel written twice in one call tree is fully written only the first time.
    int identity = identityMap.getKey(channel);
    if (identity != -1) {
      parcel.writeInt(identity);
    }
    else {
      // put assigns the key before any field is written, so a nested object that points back to
      // this channel finds it already registered and writes a key instead of recursing forever.
      parcel.writeInt(identityMap.put(channel));
      // The first four values are the fields Channel declares itself; every later value is a field
      // Channel inherits from Video.
      parcel.writeString(channel.epgUrl);
      // -1 marks a null list, while an empty list writes 0 and reads back as an empty list, so
      // null and empty stay distinct.
      if (channel.epgVideos == null) {
        parcel.writeInt(-1);
      }
      else {
        parcel.writeInt(channel.epgVideos.size());
        for (fi.welnevik.domain.Video video : channel.epgVideos) {
          // Elements go through Video's wrapper with the same identityMap, so a video reachable
          // from several places keeps one key.
          Video$$Parcelable.write(video, parcel, flags, identityMap);
        }
      }
      parcel.writeString(channel.epg);
      parcel.writeInt(channel.order);
      if (channel.adBreaks == null) {
        parcel.writeInt(-1);
      }
      else {
        parcel.writeInt(channel.adBreaks.size());
        // Each Double gets its own presence marker because the list may hold nulls: [1.5, null] is
        // written as 2, 1, 1.5, -1.
        for (java.lang.Double adBreak : channel.adBreaks) {
          if (adBreak == null) {
            parcel.writeInt(-1);
          }
          else {
            parcel.writeInt(1);
            parcel.writeDouble(adBreak);
          }
        }
      }
      // Booleans travel as ints 1 or 0, and read treats only 1 as true.
      parcel.writeInt(channel.resumable ? 1 : 0);
      parcel.writeInt(channel.focusItem ? 1 : 0);
      parcel.writeString(channel.imdbId);
      parcel.writeLong(channel.hdId);
      parcel.writeInt(channel.episode);
      // Enums are stored by constant name, with null as a null string; reading needs the name to
      // still exist, because Enum.valueOf throws IllegalArgumentException otherwise.
      parcel.writeString(channel.type == null ? null : channel.type.name());
      parcel.writeLong(channel.uhdId);
      if (channel.parentalReasons == null) {
        parcel.writeInt(-1);
      }
      else {
        // The array length plays the same role as a list size, and -1 again means null.
        parcel.writeInt(channel.parentalReasons.length);
        for (java.lang.String string : channel.parentalReasons) {
          parcel.writeString(string);
        }
      }
      parcel.writeInt(channel.relatedTo);
      parcel.writeInt(channel.hasRelated ? 1 : 0);
      parcel.writeLong(channel.fps50);
      parcel.writeString(channel.parentEventTitle);
      parcel.writeInt(channel.season);
      parcel.writeLong(channel.id);
      parcel.writeLong(channel.mainCategoryId);
      parcel.writeInt(channel.adBreaksScripted ? 1 : 0);
      // Single nested objects are written inline by their own wrapper with the shared identityMap,
      // and this method does no null check on them itself.
      Images$$Parcelable.write(channel.images, parcel, flags, identityMap);
      if (channel.titleImages == null) {
        parcel.writeInt(-1);
      }
      else {
        parcel.writeInt(channel.titleImages.size());
        for (fi.welnevik.domain.Image image : channel.titleImages) {
          Image$$Parcelable.write(image, parcel, flags, identityMap);
        }
      }
      parcel.writeString(channel.director);
      parcel.writeDouble(channel.onDemandTimeEnd);
      parcel.writeInt(channel.productPlacement ? 1 : 0);
      if (channel.labels == null) {
        parcel.writeInt(-1);
      }
      else {
        parcel.writeInt(channel.labels.size());
        for (fi.welnevik.domain.LabelSet labelSet : channel.labels) {
          LabelSet$$Parcelable.write(labelSet, parcel, flags, identityMap);
        }
      }
      parcel.writeString(channel.actors);
      parcel.writeString(channel.subtitle);
      if (channel.productGroups == null) {
        parcel.writeInt(-1);
      }
      else {
        parcel.writeInt(channel.productGroups.size());
        for (fi.welnevik.domain.ProductGroup productGroup : channel.productGroups) {
          ProductGroup$$Parcelable.write(productGroup, parcel, flags, identityMap);
        }
      }
      parcel.writeLong(channel.fps25);
      ViewingHistoryAll$$Parcelable.write(channel.viewingHistory, parcel, flags, identityMap);
      parcel.writeString(channel.humanDuration);
      parcel.writeString(channel.hashtags);
      // DateTime values are written with Java serialization through writeSerializable, and read
      // casts them back.
      parcel.writeSerializable(channel.epgLiveBroadcastEndTime);
      parcel.writeString(channel.origin);
      parcel.writeString(channel.description);
      parcel.writeInt(channel.productionYear);
      parcel.writeString(channel.title);
      parcel.writeString(channel.productionCountries);
      parcel.writeDouble(channel.duration);
      parcel.writeString(channel.parentalRating);
      if (channel.genres == null) {
        parcel.writeInt(-1);
      }
      else {
        parcel.writeInt(channel.genres.size());
        for (java.lang.String string1 : channel.genres) {
          parcel.writeString(string1);
        }
      }
      parcel.writeSerializable(channel.epgLiveBroadcastTime);
      parcel.writeSerializable(channel.encoderStartTime);
      parcel.writeSerializable(channel.expireDate);
      parcel.writeLong(channel.highlightId);
      parcel.writeString(channel.productionCountryCodes);
      parcel.writeInt(channel.live ? 1 : 0);
      parcel.writeInt(channel.views);
      parcel.writeDouble(channel.onDemandTimeBegin);
      if (channel.subtitles == null) {
        parcel.writeInt(-1);
      }
      else {
        parcel.writeInt(channel.subtitles.size());
        for (fi.welnevik.domain.Subtitle subtitle : channel.subtitles) {
          Subtitle$$Parcelable.write(subtitle, parcel, flags, identityMap);
        }
      }
      parcel.writeString(channel.playbackUrl);
      parcel.writeLong(channel.creditlessDuration);
      if (channel.genrePaths == null) {
        parcel.writeInt(-1);
      }
      else {
        parcel.writeInt(channel.genrePaths.size());
        for (fi.welnevik.domain.GenrePath genrePath : channel.genrePaths) {
          GenrePath$$Parcelable.write(genrePath, parcel, flags, identityMap);
        }
      }
      parcel.writeString(channel.audioLanguage);
      parcel.writeInt(channel.isChildren ? 1 : 0);
      if (channel.adTags == null) {
        parcel.writeInt(-1);
      }
      else {
        parcel.writeInt(channel.adTags.size());
        for (java.lang.String string2 : channel.adTags) {
          parcel.writeString(string2);
        }
      }
      parcel.writeSerializable(channel.createTime);
      parcel.writeSerializable(channel.liveBroadcastTime);
      Category$$Parcelable.write(channel.mainCategory, parcel, flags, identityMap);
      if (channel.subtitleLanguages == null) {
        parcel.writeInt(-1);
      }
      else {
        parcel.writeInt(channel.subtitleLanguages.size());
        for (java.lang.String string3 : channel.subtitleLanguages) {
          parcel.writeString(string3);
        }
      }
      parcel.writeInt(channel.linearSpoiler ? 1 : 0);
      parcel.writeLong(channel.categoryId);
      if (channel.contentTags == null) {
        parcel.writeInt(-1);
      }
      else {
        parcel.writeInt(channel.contentTags.size());
        for (fi.welnevik.domain.ContentTags contentTags : channel.contentTags) {
          // ContentTags elements are stored as enum names, and a null element is kept as a null
          // string.
          parcel.writeString(contentTags == null ? null : contentTags.name());
        }
      }
    }
  }

  @Override
  public int describeContents() {
    // 0 because the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public fi.welnevik.domain.Channel getParcel() {
    // Hands back the Channel after createFromParcel has rebuilt it.
    return channel;
  }

  public static final Parcelable.Creator<Channel$$Parcelable> CREATOR = new Creator<Channel$$Parcelable>() {
    @Override
    public Channel$$Parcelable createFromParcel(Parcel parcel) {
      // Each incoming parcel gets a fresh IdentityCollection, matching the one writeToParcel
      // started, so keys line up from zero on both sides.
      return new Channel$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Channel$$Parcelable[] newArray(int size) {
      // Required by Parcelable.Creator for typed arrays; every slot starts null.
      return new Channel$$Parcelable[size];
    }
  };

  /**
   * Mirrors write: it reads the key, then either returns an already built instance or reads every
   * field in write's order. A field added to write must be read at the same position here, or
   * every later value shifts and is read as the wrong type.
   */
  public static fi.welnevik.domain.Channel read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known key means the record was only a back-reference, and no further values follow it in
    // the parcel.
    if (identityMap.containsKey(identity)) {
      // A key that is reserved but not yet filled belongs to an object still being built, which
      // cannot be returned, so reading stops with ParcelerRuntimeException.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (fi.welnevik.domain.Channel) identityMap.get(identity);
    }
    // The new, still empty Channel is reserved and stored straight away, so nested reads that
    // refer back to it get this same object even though its fields are not filled yet.
    int reservation = identityMap.reserve();
    fi.welnevik.domain.Channel channel = new fi.welnevik.domain.Channel();
    identityMap.put(reservation, channel);
    channel.epgUrl = parcel.readString();
    int epgVideosSize = parcel.readInt();
    java.util.ArrayList<fi.welnevik.domain.Video> epgVideos;
    // A negative size restores null. Otherwise the list is an ArrayList presized to the count, so
    // after reading the field is always an ArrayList, whatever list type was written.
    if (epgVideosSize < 0) {
      epgVideos = null;
    }
    else {
      epgVideos = new java.util.ArrayList<fi.welnevik.domain.Video>(epgVideosSize);
      for (int i = 0; i < epgVideosSize; i++) {
        epgVideos.add(Video$$Parcelable.read(parcel, identityMap));
      }
    }
    channel.epgVideos = epgVideos;
    channel.epg = parcel.readString();
    channel.order = parcel.readInt();
    int adBreaksSize = parcel.readInt();
    java.util.ArrayList<java.lang.Double> adBreaks;
    if (adBreaksSize < 0) {
      adBreaks = null;
    }
    else {
      adBreaks = new java.util.ArrayList<java.lang.Double>(adBreaksSize);
      for (int i = 0; i < adBreaksSize; i++) {
        java.lang.Double adBreak;
        // Mirrors the per-element marker: any negative value means null, and otherwise a double
        // follows.
        if (parcel.readInt() < 0) {
          adBreak = null;
        }
        else {
          adBreak = parcel.readDouble();
        }
        adBreaks.add(adBreak);
      }
    }
    channel.adBreaks = adBreaks;
    channel.resumable = parcel.readInt() == 1;
    channel.focusItem = parcel.readInt() == 1;
    channel.imdbId = parcel.readString();
    channel.hdId = parcel.readLong();
    channel.episode = parcel.readInt();
    java.lang.String typeName = parcel.readString();
    // valueOf throws IllegalArgumentException if the stored name is not a ProgramType constant.
    channel.type = typeName == null ? null : (fi.welnevik.domain.ProgramType) Enum.valueOf(fi.welnevik.domain.ProgramType.class, typeName);
    channel.uhdId = parcel.readLong();
    int parentalReasonsSize = parcel.readInt();
    java.lang.String[] parentalReasons;
    if (parentalReasonsSize < 0) {
      parentalReasons = null;
    }
    else {
      // The array is rebuilt at the written length and filled in order.
      parentalReasons = new java.lang.String[parentalReasonsSize];
      for (int i = 0; i < parentalReasonsSize; i++) {
        parentalReasons[i] = parcel.readString();
      }
    }
    channel.parentalReasons = parentalReasons;
    channel.relatedTo = parcel.readInt();
    channel.hasRelated = parcel.readInt() == 1;
    channel.fps50 = parcel.readLong();
    channel.parentEventTitle = parcel.readString();
    channel.season = parcel.readInt();
    channel.id = parcel.readLong();
    channel.mainCategoryId = parcel.readLong();
    channel.adBreaksScripted = parcel.readInt() == 1;
    channel.images = Images$$Parcelable.read(parcel, identityMap);
    int titleImagesSize = parcel.readInt();
    java.util.ArrayList<fi.welnevik.domain.Image> titleImages;
    if (titleImagesSize < 0) {
      titleImages = null;
    }
    else {
      titleImages = new java.util.ArrayList<fi.welnevik.domain.Image>(titleImagesSize);
      for (int i = 0; i < titleImagesSize; i++) {
        titleImages.add(Image$$Parcelable.read(parcel, identityMap));
      }
    }
    channel.titleImages = titleImages;
    channel.director = parcel.readString();
    channel.onDemandTimeEnd = parcel.readDouble();
    channel.productPlacement = parcel.readInt() == 1;
    int labelsSize = parcel.readInt();
    java.util.ArrayList<fi.welnevik.domain.LabelSet> labels;
    if (labelsSize < 0) {
      labels = null;
    }
    else {
      labels = new java.util.ArrayList<fi.welnevik.domain.LabelSet>(labelsSize);
      for (int i = 0; i < labelsSize; i++) {
        labels.add(LabelSet$$Parcelable.read(parcel, identityMap));
      }
    }
    channel.labels = labels;
    channel.actors = parcel.readString();
    channel.subtitle = parcel.readString();
    int productGroupsSize = parcel.readInt();
    java.util.ArrayList<fi.welnevik.domain.ProductGroup> productGroups;
    if (productGroupsSize < 0) {
      productGroups = null;
    }
    else {
      productGroups = new java.util.ArrayList<fi.welnevik.domain.ProductGroup>(productGroupsSize);
      for (int i = 0; i < productGroupsSize; i++) {
        productGroups.add(ProductGroup$$Parcelable.read(parcel, identityMap));
      }
    }
    channel.productGroups = productGroups;
    channel.fps25 = parcel.readLong();
    channel.viewingHistory = ViewingHistoryAll$$Parcelable.read(parcel, identityMap);
    channel.humanDuration = parcel.readString();
    channel.hashtags = parcel.readString();
    // The cast throws ClassCastException if the deserialized object is not a DateTime.
    channel.epgLiveBroadcastEndTime = (org.joda.time.DateTime) parcel.readSerializable();
    channel.origin = parcel.readString();
    channel.description = parcel.readString();
    channel.productionYear = parcel.readInt();
    channel.title = parcel.readString();
    channel.productionCountries = parcel.readString();
    channel.duration = parcel.readDouble();
    channel.parentalRating = parcel.readString();
    int genresSize = parcel.readInt();
    java.util.ArrayList<java.lang.String> genres;
    if (genresSize < 0) {
      genres = null;
    }
    else {
      genres = new java.util.ArrayList<java.lang.String>(genresSize);
      for (int i = 0; i < genresSize; i++) {
        genres.add(parcel.readString());
      }
    }
    channel.genres = genres;
    channel.epgLiveBroadcastTime = (org.joda.time.DateTime) parcel.readSerializable();
    channel.encoderStartTime = (org.joda.time.DateTime) parcel.readSerializable();
    channel.expireDate = (org.joda.time.DateTime) parcel.readSerializable();
    channel.highlightId = parcel.readLong();
    channel.productionCountryCodes = parcel.readString();
    channel.live = parcel.readInt() == 1;
    channel.views = parcel.readInt();
    channel.onDemandTimeBegin = parcel.readDouble();
    int subtitlesSize = parcel.readInt();
    java.util.ArrayList<fi.welnevik.domain.Subtitle> subtitles;
    if (subtitlesSize < 0) {
      subtitles = null;
    }
    else {
      subtitles = new java.util.ArrayList<fi.welnevik.domain.Subtitle>(subtitlesSize);
      for (int i = 0; i < subtitlesSize; i++) {
        subtitles.add(Subtitle$$Parcelable.read(parcel, identityMap));
      }
    }
    channel.subtitles = subtitles;
    channel.playbackUrl = parcel.readString();
    channel.creditlessDuration = parcel.readLong();
    int genrePathsSize = parcel.readInt();
    java.util.ArrayList<fi.welnevik.domain.GenrePath> genrePaths;
    if (genrePathsSize < 0) {
      genrePaths = null;
    }
    else {
      genrePaths = new java.util.ArrayList<fi.welnevik.domain.GenrePath>(genrePathsSize);
      for (int i = 0; i < genrePathsSize; i++) {
        genrePaths.add(GenrePath$$Parcelable.read(parcel, identityMap));
      }
    }
    channel.genrePaths = genrePaths;
    channel.audioLanguage = parcel.readString();
    channel.isChildren = parcel.readInt() == 1;
    int adTagsSize = parcel.readInt();
    java.util.ArrayList<java.lang.String> adTags;
    if (adTagsSize < 0) {
      adTags = null;
    }
    else {
      adTags = new java.util.ArrayList<java.lang.String>(adTagsSize);
      for (int i = 0; i < adTagsSize; i++) {
        adTags.add(parcel.readString());
      }
    }
    channel.adTags = adTags;
    channel.createTime = (org.joda.time.DateTime) parcel.readSerializable();
    channel.liveBroadcastTime = (org.joda.time.DateTime) parcel.readSerializable();
    channel.mainCategory = Category$$Parcelable.read(parcel, identityMap);
    int subtitleLanguagesSize = parcel.readInt();
    java.util.ArrayList<java.lang.String> subtitleLanguages;
    if (subtitleLanguagesSize < 0) {
      subtitleLanguages = null;
    }
    else {
      subtitleLanguages = new java.util.ArrayList<java.lang.String>(subtitleLanguagesSize);
      for (int i = 0; i < subtitleLanguagesSize; i++) {
        subtitleLanguages.add(parcel.readString());
      }
    }
    channel.subtitleLanguages = subtitleLanguages;
    channel.linearSpoiler = parcel.readInt() == 1;
    channel.categoryId = parcel.readLong();
    int contentTagsSize = parcel.readInt();
    java.util.ArrayList<fi.welnevik.domain.ContentTags> contentTags;
    if (contentTagsSize < 0) {
      contentTags = null;
    }
    else {
      contentTags = new java.util.ArrayList<fi.welnevik.domain.ContentTags>(contentTagsSize);
      for (int i = 0; i < contentTagsSize; i++) {
        java.lang.String tagName = parcel.readString();
        // A null name stays a null element; any other name must match a ContentTags constant, or
        // valueOf throws.
        contentTags.add(tagName == null ? null : (fi.welnevik.domain.ContentTags) Enum.valueOf(fi.welnevik.domain.ContentTags.class, tagName));
      }
    }
    channel.contentTags = contentTags;
    // Records the finished channel under the key read from the parcel, so later back-references to
    // that key resolve to this object.
    identityMap.put(identity, channel);
    return channel;
  }
}
