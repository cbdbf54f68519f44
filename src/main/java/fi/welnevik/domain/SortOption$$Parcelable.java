/*
 * Parcels a SortOption as its identity key followed by its name and value strings, and rebuilds it
 * in the same order. If the same instance appears again within one parcel, only its key is
 * written, and read returns the instance already built for that key. A key that is still only
 * reserved while reading raises a ParcelerRuntimeException. Each Creator call starts with a fresh
 * IdentityCollection.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class SortOption$$Parcelable
    implements Parcelable, ParcelWrapper<fi.welnevik.domain.SortOption> {

  private fi.welnevik.domain.SortOption sortOption$$0;

  public SortOption$$Parcelable(fi.welnevik.domain.SortOption sortOption$$2) {
    this.sortOption$$0 = sortOption$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$2, int flags) {
    write(sortOption$$0, parcel$$2, flags, new IdentityCollection());
  }

  public static void write(
      fi.welnevik.domain.SortOption sortOption$$1,
      Parcel parcel$$3,
      int flags$$0,
      IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(sortOption$$1);
    if (identity$$0 != -1) {
      parcel$$3.writeInt(identity$$0);
    } else {
      // put records the option and returns its new key, which is written ahead of the two strings
      // so the reader knows a full instance follows.
      parcel$$3.writeInt(identityMap$$0 .put(sortOption$$1));
      parcel$$3.writeString(sortOption$$1 .name);
      parcel$$3.writeString(sortOption$$1 .value);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public fi.welnevik.domain.SortOption getParcel() {
    return sortOption$$0;
  }

  public static final Parcelable.Creator<SortOption$$Parcelable> CREATOR = new Parcelable.Creator<SortOption$$Parcelable>() {

    @Override
    public SortOption$$Parcelable createFromParcel(Parcel parcel$$0) {
      return new SortOption$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public SortOption$$Parcelable[] newArray(int size) {
      return new SortOption$$Parcelable[size];
    }
  };

  public static fi.welnevik.domain.SortOption read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$1.readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (fi.welnevik.domain.SortOption) identityMap$$1 .get(identity$$1);
      }
    } else {
      int reservation$$0 = identityMap$$1 .reserve();
      fi.welnevik.domain.SortOption sortOption$$2 = new fi.welnevik.domain.SortOption();
      identityMap$$1 .put(reservation$$0, sortOption$$2);
      // name has to be read before value to match the order of the two writeString calls in write.
      sortOption$$2 .name = parcel$$1 .readString();
      sortOption$$2 .value = parcel$$1 .readString();
      identityMap$$1 .put(identity$$1, sortOption$$2);
      return sortOption$$2;
    }
  }
}
