/*
 * Serializes a Completed into a Parcel and back for Parceler. The record is an int identity key,
 * then updateTime through Java serialization and viewCount as an int. writeToParcel and CREATOR
 * each start a fresh IdentityCollection. The static write and read take one as a parameter so an
 * enclosing wrapper can share it and repeated references collapse to a key.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Completed$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.Completed> {

  private fi.welnevik.domain.Completed completed;

  public Completed$$Parcelable(fi.welnevik.domain.Completed completed) {
    this.completed = completed;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(completed, parcel, flags, new IdentityCollection());
  }

  public static void write(fi.welnevik.domain.Completed completed, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means the object has not been written yet; an object already seen is emitted as its key
    // alone.
    int identity = identityMap.getKey(completed);
    if (identity != -1) {
      parcel.writeInt(identity);
    }
    else {
      parcel.writeInt(identityMap.put(completed));
      parcel.writeSerializable(completed.updateTime);
      parcel.writeInt(completed.viewCount);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public fi.welnevik.domain.Completed getParcel() {
    return completed;
  }

  public static final Parcelable.Creator<Completed$$Parcelable> CREATOR = new Creator<Completed$$Parcelable>() {
    @Override
    public Completed$$Parcelable createFromParcel(Parcel parcel) {
      return new Completed$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Completed$$Parcelable[] newArray(int size) {
      return new Completed$$Parcelable[size];
    }
  };

  public static fi.welnevik.domain.Completed read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // A reserved but unfilled key means the object is still being built and cannot be returned,
      // so reading stops.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (fi.welnevik.domain.Completed) identityMap.get(identity);
    }
    // The instance is registered before its fields are read so a back-reference resolves to it.
    // The fields must then be read as updateTime followed by viewCount, matching write.
    int reservation = identityMap.reserve();
    fi.welnevik.domain.Completed completed = new fi.welnevik.domain.Completed();
    identityMap.put(reservation, completed);
    completed.updateTime = (org.joda.time.DateTime) parcel.readSerializable();
    completed.viewCount = parcel.readInt();
    identityMap.put(identity, completed);
    return completed;
  }
}
