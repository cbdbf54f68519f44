/*
 * Flattens a Video and the objects it references into an Android Parcel, and rebuilds it from one,
 * using the Parceler library's wrapper scheme. writeToParcel and CREATOR each start an empty
 * IdentityCollection and pass it to the static write and read. Those pass the same collection on
 * to the nested Images, Image, LabelSet, ProductGroup, ViewingHistoryAll, Subtitle, GenrePath and
 * Category writers and readers. The collection gives each instance an int key, so an object met a
 * second time is stored as its key alone. write and read walk the fields in one fixed order, and
 * that order is the whole wire format, so the two must stay in step field for field.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public class Video$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.Video> {

  /**
   * The wrapped instance, set once by the constructor, returned by getParcel and serialized by
   * writeToParcel.
   */
  private fi.welnevik.domain.Video video;

  public Video$$Parcelable(fi.welnevik.domain.Video video) {
    this.video = video;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write gets its own empty IdentityCollection, so back-references only span
    // objects reached from this one Video.
    write(video, parcel, flags, new IdentityCollection());
  }

  public static void write(fi.welnevik.domain.Video video, Parcel parcel, int flags, IdentityCollection identityCollection) {
    // getKey gives -1 for an instance not yet written; any other value means this exact object
    // already went into the parcel earlier in this pass.
    int identity = identityCollection.getKey(video);
    if (identity != -1) {
      // Back-reference: only the earlier key is written, with no fields, so a shared or cyclic
      // object is not written twice; a Video reached again through a nested object costs one int.
      parcel.writeInt(identity);
    } else {
      // First visit: put registers the instance and returns its new key, which goes ahead of the
      // fields so read can register the object before reading them.
      parcel.writeInt(identityCollection.put(video));
      java.util.List<java.lang.Double> adBreaks = video.adBreaks;
      if (adBreaks == null) {
        // Lists and arrays use a length prefix, with -1 for a null collection and 0 for an empty
        // one; read maps any negative length back to null.
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(adBreaks.size());
        for (java.lang.Double adBreak : video.adBreaks) {
          // Each boxed element gets its own marker so null entries survive the round trip; for
          // example [1.5, null] is written as 2, 1, 1.5, -1.
          if (adBreak == null) {
            parcel.writeInt(-1);
          } else {
            parcel.writeInt(1);
            parcel.writeDouble(((java.lang.Double)adBreak).doubleValue());
          }
        }
      }
      // Booleans travel as the ints 1 or 0, and read treats only 1 as true.
      parcel.writeInt(video.resumable ? 1 : 0);
      parcel.writeInt(video.focusItem ? 1 : 0);
      parcel.writeString(video.imdbId);
      parcel.writeLong(video.hdId);
      parcel.writeInt(video.episode);
      fi.welnevik.domain.ProgramType programType = video.type;
      // Enums are written by name(), and a null enum as a null string; read turns the name back
      // with Enum.valueOf.
      parcel.writeString((((programType == null) ? null : programType.name())));
      parcel.writeLong(video.uhdId);
      java.lang.String[] parentalReasons = video.parentalReasons;
      if (parentalReasons == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(parentalReasons.length);
        String[] reasons = video.parentalReasons;
        int length = reasons.length;
        for (int index = 0; index < length; index += 1) {
          String s = reasons[index];
          parcel.writeString(s);
        }
      }
      parcel.writeInt(video.relatedTo);
      parcel.writeInt(video.hasRelated ? 1 : 0);
      parcel.writeLong(video.fps50);
      parcel.writeString(video.parentEventTitle);
      parcel.writeInt(video.season);
      parcel.writeLong(video.id);
      parcel.writeLong(video.mainCategoryId);
      parcel.writeInt(video.adBreaksScripted ? 1 : 0);
      // Nested objects are handed the same identityCollection, so an instance shared between this
      // Video and its children keeps one key across the whole graph.
      Images$$Parcelable.write(video.images, parcel, flags, identityCollection);
      java.util.List<fi.welnevik.domain.Image> titleImages = video.titleImages;
      if (titleImages == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(titleImages.size());
        for (fi.welnevik.domain.Image image : video.titleImages) {
          Image$$Parcelable.write(image, parcel, flags, identityCollection);
        }
      }
      parcel.writeString(video.director);
      parcel.writeDouble(video.onDemandTimeEnd);
      parcel.writeInt(video.productPlacement ? 1 : 0);
      java.util.List<fi.welnevik.domain.LabelSet> labels = video.labels;
      if (labels == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(labels.size());
        for (fi.welnevik.domain.LabelSet labelSet : video.labels) {
          LabelSet$$Parcelable.write(labelSet, parcel, flags, identityCollection);
        }
      }
      parcel.writeString(video.actors);
      parcel.writeString(video.subtitle);
      java.util.List<fi.welnevik.domain.ProductGroup> productGroups = video.productGroups;
      if (productGroups == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(productGroups.size());
        for (fi.welnevik.domain.ProductGroup productGroup : video.productGroups) {
          ProductGroup$$Parcelable.write(productGroup, parcel, flags, identityCollection);
        }
      }
      parcel.writeLong(video.fps25);
      ViewingHistoryAll$$Parcelable.write(video.viewingHistory, parcel, flags, identityCollection);
      parcel.writeString(video.humanDuration);
      parcel.writeString(video.hashtags);
      // DateTime fields go through Java serialization, which records the object's class with its
      // state; read casts the result back to DateTime.
      parcel.writeSerializable(video.epgLiveBroadcastEndTime);
      parcel.writeString(video.origin);
      parcel.writeString(video.description);
      parcel.writeInt(video.productionYear);
      parcel.writeString(video.title);
      parcel.writeString(video.productionCountries);
      parcel.writeDouble(video.duration);
      parcel.writeString(video.parentalRating);
      java.util.List<java.lang.String> genres = video.genres;
      if (genres == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(genres.size());
        for (java.lang.String genre : video.genres) {
          parcel.writeString(genre);
        }
      }
      parcel.writeSerializable(video.epgLiveBroadcastTime);
      parcel.writeSerializable(video.encoderStartTime);
      parcel.writeSerializable(video.expireDate);
      parcel.writeLong(video.highlightId);
      parcel.writeString(video.productionCountryCodes);
      parcel.writeInt(video.live ? 1 : 0);
      parcel.writeInt(video.views);
      parcel.writeDouble(video.onDemandTimeBegin);
      java.util.List<fi.welnevik.domain.Subtitle> subtitles = video.subtitles;
      if (subtitles == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(subtitles.size());
        for (fi.welnevik.domain.Subtitle subtitle : video.subtitles) {
          Subtitle$$Parcelable.write(subtitle, parcel, flags, identityCollection);
        }
      }
      parcel.writeString(video.playbackUrl);
      parcel.writeLong(video.creditlessDuration);
      java.util.List<fi.welnevik.domain.GenrePath> genrePaths = video.genrePaths;
      if (genrePaths == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(genrePaths.size());
        for (fi.welnevik.domain.GenrePath genrePath : video.genrePaths) {
          GenrePath$$Parcelable.write(genrePath, parcel, flags, identityCollection);
        }
      }
      parcel.writeString(video.audioLanguage);
      parcel.writeInt(video.isChildren ? 1 : 0);
      java.util.List<java.lang.String> adTags = video.adTags;
      if (adTags == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(adTags.size());
        for (java.lang.String adTag : video.adTags) {
          parcel.writeString(adTag);
        }
      }
      parcel.writeSerializable(video.createTime);
      parcel.writeSerializable(video.liveBroadcastTime);
      Category$$Parcelable.write(video.mainCategory, parcel, flags, identityCollection);
      java.util.List<java.lang.String> subtitleLanguages = video.subtitleLanguages;
      if (subtitleLanguages == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(subtitleLanguages.size());
        for (java.lang.String subtitleLanguage : video.subtitleLanguages) {
          parcel.writeString(subtitleLanguage);
        }
      }
      parcel.writeInt(video.linearSpoiler ? 1 : 0);
      parcel.writeLong(video.categoryId);
      java.util.List<fi.welnevik.domain.ContentTags> contentTags = video.contentTags;
      if (contentTags == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(contentTags.size());
        for (fi.welnevik.domain.ContentTags contentTag : video.contentTags) {
          // Null tags are written as null strings, so the count written above still matches the
          // number of entries read back.
          parcel.writeString((((contentTag == null) ? null : contentTag.name())));
        }
      }
    }
  }

  @Override
  public int describeContents() {
    // 0 reports that no file descriptors are among the written contents.
    return 0;
  }

  @Override
  public fi.welnevik.domain.Video getParcel() {
    return video;
  }

  /**
   * Android looks up this static CREATOR field to rebuild instances; each call starts an empty
   * IdentityCollection, matching writeToParcel.
   */
  public static final Parcelable.Creator<Video$$Parcelable> CREATOR = new Creator<Video$$Parcelable>() {

    @Override
    public Video$$Parcelable createFromParcel(Parcel parcel) {
      return new Video$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Video$$Parcelable[] newArray(int size) {
      // Only the array is allocated; its slots start null.
      return new Video$$Parcelable[size];
    }
  };

  /**
   * Reads exactly what write produced, in the same order; reading one field out of turn or
   * skipping one would shift every later value.
   */
  public static fi.welnevik.domain.Video read(Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    // A known key means this object was already read in this pass, so the stored instance is
    // returned without reading fields, mirroring the back-reference in write.
    if (identityCollection.containsKey(identity)) {
      if (identityCollection.isReserved(identity)) {
        // A key that is only reserved and not yet filled with an instance cannot be handed out, so
        // reading stops with ParcelerRuntimeException.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (fi.welnevik.domain.Video) identityCollection.get(identity);
    } else {
      fi.welnevik.domain.Video video;
      // The slot is reserved and then filled with the empty Video before any field is read, so a
      // nested object that refers back to this Video finds it through containsKey and get.
      int reservation = identityCollection.reserve();
      // Video's field initializers run here, but every written field is overwritten below; for
      // example subtitles becomes null when -1 was written. Transient fields such as userData and
      // showSubtitleAsTitle are not in the parcel and keep their defaults.
      video = new fi.welnevik.domain.Video();
      identityCollection.put(reservation, video);
      java.util.ArrayList adBreaks;
      int adBreaksSize = parcel.readInt();
      if (adBreaksSize < 0) {
        adBreaks = null;
      } else {
        adBreaks = new java.util.ArrayList(adBreaksSize);
        for (int index = 0; index < adBreaksSize; index++) {
          Double adBreak = null;
          int present = parcel.readInt();
          // write only puts -1 or 1 here, so a non-negative marker means a double follows.
          if (present >= 0) {
            adBreak = parcel.readDouble();
          }
          adBreaks.add(adBreak);
        }
      }
      video.adBreaks = adBreaks;
      video.resumable = (parcel.readInt() == 1);
      video.focusItem = (parcel.readInt() == 1);
      video.imdbId = parcel.readString();
      video.hdId = parcel.readLong();
      video.episode = parcel.readInt();
      String typeName = parcel.readString();
      // Enum.valueOf throws IllegalArgumentException for a name that ProgramType does not declare.
      fi.welnevik.domain.ProgramType programType = (typeName == null) ? null : java.lang.Enum.valueOf(fi.welnevik.domain.ProgramType.class, typeName);
      video.type = programType;
      video.uhdId = parcel.readLong();
      java.lang.String[] parentalReasons;
      int parentalReasonsSize = parcel.readInt();
      if (parentalReasonsSize < 0) {
        parentalReasons = null;
      } else {
        parentalReasons = new java.lang.String[parentalReasonsSize];
        for (int index = 0; index < parentalReasonsSize; index++) {
          parentalReasons[index] = parcel.readString();
        }
      }
      video.parentalReasons = parentalReasons;
      video.relatedTo = parcel.readInt();
      video.hasRelated = (parcel.readInt() == 1);
      video.fps50 = parcel.readLong();
      video.parentEventTitle = parcel.readString();
      video.season = parcel.readInt();
      video.id = parcel.readLong();
      video.mainCategoryId = parcel.readLong();
      video.adBreaksScripted = (parcel.readInt() == 1);
      video.images = Images$$Parcelable.read(parcel, identityCollection);
      java.util.ArrayList titleImages;
      int titleImagesSize = parcel.readInt();
      if (titleImagesSize < 0) {
        titleImages = null;
      } else {
        titleImages = new java.util.ArrayList(titleImagesSize);
        for (int index = 0; index < titleImagesSize; index++) {
          titleImages.add(Image$$Parcelable.read(parcel, identityCollection));
        }
      }
      video.titleImages = titleImages;
      video.director = parcel.readString();
      video.onDemandTimeEnd = parcel.readDouble();
      video.productPlacement = (parcel.readInt() == 1);
      java.util.ArrayList labels;
      int labelsSize = parcel.readInt();
      if (labelsSize < 0) {
        labels = null;
      } else {
        labels = new java.util.ArrayList(labelsSize);
        for (int index = 0; index < labelsSize; index++) {
          labels.add(LabelSet$$Parcelable.read(parcel, identityCollection));
        }
      }
      video.labels = labels;
      video.actors = parcel.readString();
      video.subtitle = parcel.readString();
      java.util.ArrayList productGroups;
      int productGroupsSize = parcel.readInt();
      if (productGroupsSize < 0) {
        productGroups = null;
      } else {
        productGroups = new java.util.ArrayList(productGroupsSize);
        for (int index = 0; index < productGroupsSize; index++) {
          productGroups.add(ProductGroup$$Parcelable.read(parcel, identityCollection));
        }
      }
      video.productGroups = productGroups;
      video.fps25 = parcel.readLong();
      video.viewingHistory = ViewingHistoryAll$$Parcelable.read(parcel, identityCollection);
      video.humanDuration = parcel.readString();
      video.hashtags = parcel.readString();
      video.epgLiveBroadcastEndTime = (org.joda.time.DateTime) parcel.readSerializable();
      video.origin = parcel.readString();
      video.description = parcel.readString();
      video.productionYear = parcel.readInt();
      video.title = parcel.readString();
      video.productionCountries = parcel.readString();
      video.duration = parcel.readDouble();
      video.parentalRating = parcel.readString();
      java.util.ArrayList genres;
      int genresSize = parcel.readInt();
      if (genresSize < 0) {
        genres = null;
      } else {
        genres = new java.util.ArrayList(genresSize);
        for (int index = 0; index < genresSize; index++) {
          genres.add(parcel.readString());
        }
      }
      video.genres = genres;
      video.epgLiveBroadcastTime = (org.joda.time.DateTime) parcel.readSerializable();
      video.encoderStartTime = (org.joda.time.DateTime) parcel.readSerializable();
      video.expireDate = (org.joda.time.DateTime) parcel.readSerializable();
      video.highlightId = parcel.readLong();
      video.productionCountryCodes = parcel.readString();
      video.live = (parcel.readInt() == 1);
      video.views = parcel.readInt();
      video.onDemandTimeBegin = parcel.readDouble();
      java.util.ArrayList subtitles;
      int subtitlesSize = parcel.readInt();
      if (subtitlesSize < 0) {
        subtitles = null;
      } else {
        subtitles = new java.util.ArrayList(subtitlesSize);
        for (int index = 0; index < subtitlesSize; index++) {
          subtitles.add(Subtitle$$Parcelable.read(parcel, identityCollection));
        }
      }
      video.subtitles = subtitles;
      video.playbackUrl = parcel.readString();
      video.creditlessDuration = parcel.readLong();
      java.util.ArrayList genrePaths;
      int genrePathsSize = parcel.readInt();
      if (genrePathsSize < 0) {
        genrePaths = null;
      } else {
        genrePaths = new java.util.ArrayList(genrePathsSize);
        for (int index = 0; index < genrePathsSize; index++) {
          genrePaths.add(GenrePath$$Parcelable.read(parcel, identityCollection));
        }
      }
      video.genrePaths = genrePaths;
      video.audioLanguage = parcel.readString();
      video.isChildren = (parcel.readInt() == 1);
      java.util.ArrayList adTags;
      int adTagsSize = parcel.readInt();
      if (adTagsSize < 0) {
        adTags = null;
      } else {
        adTags = new java.util.ArrayList(adTagsSize);
        for (int index = 0; index < adTagsSize; index++) {
          adTags.add(parcel.readString());
        }
      }
      video.adTags = adTags;
      video.createTime = (org.joda.time.DateTime) parcel.readSerializable();
      video.liveBroadcastTime = (org.joda.time.DateTime) parcel.readSerializable();
      video.mainCategory = Category$$Parcelable.read(parcel, identityCollection);
      java.util.ArrayList subtitleLanguages;
      int subtitleLanguagesSize = parcel.readInt();
      if (subtitleLanguagesSize < 0) {
        subtitleLanguages = null;
      } else {
        subtitleLanguages = new java.util.ArrayList(subtitleLanguagesSize);
        for (int index = 0; index < subtitleLanguagesSize; index++) {
          subtitleLanguages.add(parcel.readString());
        }
      }
      video.subtitleLanguages = subtitleLanguages;
      video.linearSpoiler = (parcel.readInt() == 1);
      video.categoryId = parcel.readLong();
      java.util.ArrayList contentTags;
      int contentTagsSize = parcel.readInt();
      if (contentTagsSize < 0) {
        contentTags = null;
      } else {
        contentTags = new java.util.ArrayList(contentTagsSize);
        for (int index = 0; index < contentTagsSize; index++) {
          // The same null-keeping scheme as in write: a null name adds a null element, and an
          // unknown name throws from Enum.valueOf.
          fi.welnevik.domain.ContentTags contentTag = null;
          String contentTagName = parcel.readString();
          if (contentTagName != null) {
            contentTag = java.lang.Enum.valueOf(fi.welnevik.domain.ContentTags.class, contentTagName);
            contentTags.add(contentTag);
          } else {
            contentTags.add(contentTag);
          }
        }
      }
      video.contentTags = contentTags;
      // Registers the finished object under the key read at the start, so later back-references
      // carrying that key resolve to it.
      identityCollection.put(identity, video);
      return video;
    }
  }
}
