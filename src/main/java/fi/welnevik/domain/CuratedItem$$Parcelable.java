/*
 * Wraps a CuratedItem so it can travel through an Android Parcel, writing and reading every field
 * by hand in one fixed order. writeToParcel and CREATOR.createFromParcel are the entry points, and
 * each starts a new IdentityCollection. The static write and read methods pass that collection
 * down into the nested Parcelable helpers, so one object met twice in the same parcel is written
 * once and rebuilt as one shared instance. read must consume values in exactly the order write
 * produced them; adding, removing or reordering a field on one side alone shifts every later
 * value.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class CuratedItem$$Parcelable
    implements Parcelable, ParcelWrapper<fi.welnevik.domain.CuratedItem>
{

  // The wrapped item; it is returned unchanged by getParcel and is what writeToParcel serialises.
  private fi.welnevik.domain.CuratedItem curatedItem;

  public CuratedItem$$Parcelable(fi.welnevik.domain.CuratedItem wrappedItem) {
      curatedItem = wrappedItem;
  }

  // Returns 0 because the parcel holds no special objects such as file descriptors.
  @Override
  public int describeContents() {
      return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
      // A new IdentityCollection per top-level write means instances are shared only within this
      // single parcel, not across separate writes.
      write(curatedItem, parcel, flags, new IdentityCollection());
  }

  // Writes an identity key first and then, only the first time an item is seen in this pass, all
  // of its fields. Nested objects and list elements go through their own helpers with the same
  // identityMap, so they share one numbering.
  public static void write(fi.welnevik.domain.CuratedItem item, Parcel parcel, int flags, IdentityCollection identityMap) {
      int identity = identityMap .getKey(item);
      // getKey gives -1 for an item not yet recorded; any other value means it was already
      // written, so only its key is emitted and read returns the earlier instance.
      if (identity != -1) {
          parcel .writeInt(identity);
      } else {
          // put records the item and returns its new key. The fields follow in the order read
          // expects.
          parcel .writeInt(identityMap .put(item));
          parcel .writeString(item.image);
          TargetItem$$Parcelable.write(item.item, parcel, flags, identityMap);
          // Lists are written as -1 for null, or as the size followed by each element, so an empty
          // list writes 0 and stays distinct from null.
          if (item.images == null) {
              parcel .writeInt(-1);
          } else {
              parcel .writeInt(item.images.size());
              for (fi.welnevik.domain.Image image : item.images) {
                  Image$$Parcelable.write(image, parcel, flags, identityMap);
              }
          }
          if (item.titleImages == null) {
              parcel .writeInt(-1);
          } else {
              parcel .writeInt(item.titleImages.size());
              for (fi.welnevik.domain.Image titleImage : item.titleImages) {
                  Image$$Parcelable.write(titleImage, parcel, flags, identityMap);
              }
          }
          Channel$$Parcelable.write(item.channel, parcel, flags, identityMap);
          parcel .writeString(item.description);
          parcel .writeString(item.title);
          if (item.imagesPortrait == null) {
              parcel .writeInt(-1);
          } else {
              parcel .writeInt(item.imagesPortrait.size());
              for (fi.welnevik.domain.Image portraitImage : item.imagesPortrait) {
                  Image$$Parcelable.write(portraitImage, parcel, flags, identityMap);
              }
          }
          parcel .writeString(item.url);
          Target$$Parcelable.write(item.target, parcel, flags, identityMap);
          parcel .writeLong(item.assetId);
          parcel .writeString(item.subtitle);
          parcel .writeLong(item.highlightId);
          Video$$Parcelable.write(item.asset, parcel, flags, identityMap);
          Category$$Parcelable.write(item.category, parcel, flags, identityMap);
          if (item.epg == null) {
              parcel .writeInt(-1);
          } else {
              parcel .writeInt(item.epg.size());
              for (fi.welnevik.domain.Video video : item.epg) {
                  Video$$Parcelable.write(video, parcel, flags, identityMap);
              }
          }
          parcel .writeLong(item.categoryId);
      }
  }

  @Override
  public fi.welnevik.domain.CuratedItem getParcel() {
      return curatedItem;
  }

  // Android finds this static CREATOR field when unmarshalling; createFromParcel rebuilds the item
  // with a fresh IdentityCollection, mirroring writeToParcel.
  public final static Parcelable.Creator<CuratedItem$$Parcelable> CREATOR = new Parcelable.Creator<CuratedItem$$Parcelable>() {


      @Override
      public CuratedItem$$Parcelable createFromParcel(Parcel parcel) {
          return new CuratedItem$$Parcelable(read(parcel, new IdentityCollection()));
      }

      @Override
      public CuratedItem$$Parcelable[] newArray(int size) {
          return new CuratedItem$$Parcelable[size] ;
      }
  }
  ;

  // Reads the identity key and either returns an already rebuilt instance or builds a new
  // CuratedItem from the fields that follow, in write's order.
  public static fi.welnevik.domain.CuratedItem read(Parcel parcel, IdentityCollection identityMap) {
      int identity = parcel .readInt();
      if (identityMap .containsKey(identity)) {
          // A key that is only reserved belongs to an object still being built, so reaching it
          // again means a cycle this reader cannot resolve.
          if (identityMap .isReserved(identity)) {
              throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
          }
          return ((fi.welnevik.domain.CuratedItem) identityMap .get(identity));
      }
      // The empty item is registered under a reserved key before any nested object is read.
      int reservation = identityMap .reserve();
      fi.welnevik.domain.CuratedItem item = new fi.welnevik.domain.CuratedItem();
      identityMap .put(reservation, item);
      item.image = parcel .readString();
      item.item = TargetItem$$Parcelable.read(parcel, identityMap);
      int imagesSize = parcel .readInt();
      ArrayList images;
      // Any negative size is read as null, matching the -1 that write uses; a size of 0 yields an
      // empty list.
      if (imagesSize < 0) {
          images = null;
      } else {
          images = new ArrayList(imagesSize);
          for (int index = 0; index <imagesSize; index++) {
              images .add(Image$$Parcelable.read(parcel, identityMap));
          }
      }
      item.images = images;
      int titleImagesSize = parcel .readInt();
      ArrayList titleImages;
      if (titleImagesSize < 0) {
          titleImages = null;
      } else {
          titleImages = new ArrayList(titleImagesSize);
          for (int index = 0; index <titleImagesSize; index++) {
              titleImages .add(Image$$Parcelable.read(parcel, identityMap));
          }
      }
      item.titleImages = titleImages;
      item.channel = Channel$$Parcelable.read(parcel, identityMap);
      item.description = parcel .readString();
      item.title = parcel .readString();
      int portraitSize = parcel .readInt();
      ArrayList imagesPortrait;
      if (portraitSize < 0) {
          imagesPortrait = null;
      } else {
          imagesPortrait = new ArrayList(portraitSize);
          for (int index = 0; index <portraitSize; index++) {
              imagesPortrait .add(Image$$Parcelable.read(parcel, identityMap));
          }
      }
      item.imagesPortrait = imagesPortrait;
      item.url = parcel .readString();
      item.target = Target$$Parcelable.read(parcel, identityMap);
      item.assetId = parcel .readLong();
      item.subtitle = parcel .readString();
      item.highlightId = parcel .readLong();
      item.asset = Video$$Parcelable.read(parcel, identityMap);
      item.category = Category$$Parcelable.read(parcel, identityMap);
      int epgSize = parcel .readInt();
      ArrayList epg;
      if (epgSize < 0) {
          epg = null;
      } else {
          epg = new ArrayList(epgSize);
          for (int index = 0; index <epgSize; index++) {
              epg .add(Video$$Parcelable.read(parcel, identityMap));
          }
      }
      item.epg = epg;
      item.categoryId = parcel .readLong();
      // The finished item is stored under the key read from the parcel, so later references to
      // that key in the same parcel get this instance.
      identityMap .put(identity, item);
      return item;
  }

}
