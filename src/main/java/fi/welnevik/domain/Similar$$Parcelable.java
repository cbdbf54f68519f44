/*
 * Parcels a Similar, whose only content is a list of VideoObject, using the same identity-key
 * scheme as the other wrappers. write emits the key and, for an instance not seen before, a count
 * (-1 for null) followed by each video through its own wrapper. read takes the same order back.
 * One IdentityCollection is passed into the nested calls so that a video repeated within one
 * parcel is written only once.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class Similar$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.Similar> {

  private fi.welnevik.domain.Similar similar$$0;

  public Similar$$Parcelable(fi.welnevik.domain.Similar similar$$2) {
    similar$$0 = similar$$2;
  }

  @Override
  public fi.welnevik.domain.Similar getParcel() {
    return similar$$0;
  }

  @Override
  public void writeToParcel(Parcel parcel$$2, int flags) {
    write(similar$$0, parcel$$2, flags, new IdentityCollection());
  }

  public static void write(fi.welnevik.domain.Similar similar$$1, Parcel parcel$$3, int flags$$0, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(similar$$1);
    // An instance already written in this parcel gets only its key; nothing else follows it.
    if (identity$$0 != -1) {
      parcel$$3.writeInt(identity$$0);
    } else {
      // The instance is registered before its list is written, so any later reference to it within
      // the same parcel resolves to this key.
      identity$$0 = identityMap$$0 .put(similar$$1);
      parcel$$3.writeInt(identity$$0);
      if ( similar$$1 .result == null) {
        parcel$$3.writeInt(-1);
      } else {
        parcel$$3.writeInt(similar$$1 .result.size());
        for ( VideoObject videoObject$$0 : similar$$1 .result ) {
            VideoObject$$Parcelable.write(videoObject$$0, parcel$$3, flags$$0, identityMap$$0);
        }
      }
    }
  }

  public static fi.welnevik.domain.Similar read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$1.readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      // A reserved key means the instance is still being built and is referenced from inside
      // itself, which stops reading with an exception.
      if (identityMap$$1 .isReserved( identity$$1 )) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (fi.welnevik.domain.Similar) identityMap$$1 .get(identity$$1);
    } else {
      fi.welnevik.domain.Similar similar$$2 = null;
      int reservation$$0 = identityMap$$1 .reserve();
      similar$$2 = new fi.welnevik.domain.Similar();
      identityMap$$1 .put( reservation$$0, similar$$2 );
      List<VideoObject> list$$0;
      // -1 restores a null list and 0 an empty one; a count of 3 reads three VideoObjects in
      // order.
      int int$$1 = parcel$$1 .readInt();
      if (int$$1 < 0 ) {
        list$$0 = null;
      } else {
        list$$0 = new ArrayList<VideoObject>(int$$1);
        for (int int$$2 = 0; int$$2 < int$$1; int$$2++) {
          VideoObject videoObject$$1;
          videoObject$$1 = VideoObject$$Parcelable.read(parcel$$1, identityMap$$1);
          list$$0 .add(videoObject$$1);
        }
      }
      similar$$2 .result = list$$0;
      // The finished instance is stored under the parcel's key so that later references in the
      // same parcel reuse it.
      identityMap$$1 .put(identity$$1, similar$$2);
      return similar$$2;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<Similar$$Parcelable> CREATOR = new Parcelable.Creator<Similar$$Parcelable>() {
    @Override
    public Similar$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new Similar$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public Similar$$Parcelable[] newArray(int size) {
      return new Similar$$Parcelable[size];
    }
  };
}
