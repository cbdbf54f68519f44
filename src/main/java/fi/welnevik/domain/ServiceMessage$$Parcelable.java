/*
 * Flattens a ServiceMessage into an Android Parcel and rebuilds it. It uses Parceler's
 * IdentityCollection so that an object met twice in one graph is written once and afterwards
 * referred to only by its integer key. write emits the key, then the image list, the scalar
 * fields, the serialized date and conditions, the enum name and the target, and hands nested Image
 * and Target objects to their own wrappers with the same identity map. read must consume exactly
 * that order. Each Creator call starts a fresh map, and the wrapper keeps the instance so
 * getParcel can return it.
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

@SuppressWarnings("unchecked")
public class ServiceMessage$$Parcelable
    implements Parcelable, ParcelWrapper<fi.welnevik.domain.ServiceMessage> {

  private fi.welnevik.domain.ServiceMessage serviceMessage$$0;

  public ServiceMessage$$Parcelable(fi.welnevik.domain.ServiceMessage serviceMessage$$0) {
    this.serviceMessage$$0 = serviceMessage$$0;
  }

  @Override
  public void writeToParcel(Parcel parcel$$2, int flags) {
    // A new IdentityCollection for each top-level write means shared references are only
    // recognised within this one parcel.
    write(serviceMessage$$0, parcel$$2, flags, new IdentityCollection());
  }

  public static void write(
      fi.welnevik.domain.ServiceMessage serviceMessage$$1,
      Parcel parcel$$3,
      int flags$$0,
      IdentityCollection identityMap$$0) {
    // getKey gives -1 for an object not yet written in this parcel; any other value means it was
    // already emitted, so only its key goes out and the reader resolves it from its own map.
    int identity$$0 = identityMap$$0 .getKey(serviceMessage$$1);
    if (identity$$0 != -1 ) {
      parcel$$3.writeInt(identity$$0);
    } else {
      // put assigns the next key and records the message before its fields are written, so a
      // nested reference back to this same message writes only the key instead of recursing.
      parcel$$3.writeInt(identityMap$$0 .put(serviceMessage$$1));
      if (serviceMessage$$1 .images == null) {
        // A count of -1 marks a null list, kept distinct from an empty list which writes 0; read
        // tests for a negative count to restore null.
        parcel$$3.writeInt(-1);
      } else {
        parcel$$3.writeInt(serviceMessage$$1 .images.size());
        for (fi.welnevik.domain.Image image$$0 : serviceMessage$$1 .images) {
          Image$$Parcelable.write(image$$0, parcel$$3, flags$$0, identityMap$$0);
        }
      }
      parcel$$3.writeString(serviceMessage$$1 .color);
      parcel$$3.writeLong(serviceMessage$$1 .assetId);
      parcel$$3.writeString(serviceMessage$$1 .plainText);
      parcel$$3.writeLong(serviceMessage$$1 .id);
      parcel$$3.writeSerializable(serviceMessage$$1 .published);
      parcel$$3.writeString(serviceMessage$$1 .title);
      parcel$$3.writeSerializable(serviceMessage$$1 .conditions);
      // The enum travels as its constant name, or as a null string; read turns it back with
      // Enum.valueOf, which throws for a name that no longer matches a constant.
      parcel$$3.writeString(serviceMessage$$1 .type == null ? null : serviceMessage$$1.type.name());
      Target$$Parcelable.write(serviceMessage$$1 .target, parcel$$3, flags$$0, identityMap$$0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public fi.welnevik.domain.ServiceMessage getParcel() {
    return serviceMessage$$0;
  }

  public static final Parcelable.Creator<ServiceMessage$$Parcelable> CREATOR = new Parcelable.Creator<ServiceMessage$$Parcelable>() {

    @Override
    public ServiceMessage$$Parcelable createFromParcel(Parcel parcel$$0) {
      return new ServiceMessage$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public ServiceMessage$$Parcelable[] newArray(int size) {
      return new ServiceMessage$$Parcelable[size];
    }
  };

  public static fi.welnevik.domain.ServiceMessage read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$1.readInt();
    // A known key means this message was already built, or is still being built if the key is only
    // reserved; the second case is a reference back into an unfinished object and stops reading
    // with an exception.
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (fi.welnevik.domain.ServiceMessage) identityMap$$1 .get(identity$$1);
      }
    } else {
      // The empty message is stored under a reserved slot before any field is read, and stored
      // again under the parcel's key once it is complete.
      int reservation$$0 = identityMap$$1 .reserve();
      fi.welnevik.domain.ServiceMessage serviceMessage$$2 = new fi.welnevik.domain.ServiceMessage();
      identityMap$$1 .put(reservation$$0, serviceMessage$$2);
      List<fi.welnevik.domain.Image> list$$0;
      // This is the count write produced: -1 gives a null list, 0 an empty list, and for example 2
      // reads two Image entries in order through the shared identity map.
      int int$$0 = parcel$$1 .readInt();
      if (int$$0 < 0) {
        list$$0 = null;
      } else {
        list$$0 = new ArrayList<fi.welnevik.domain.Image>(int$$0);
        for (int int$$1 = 0; int$$1 < int$$0; int$$1++) {
          fi.welnevik.domain.Image image$$1 = Image$$Parcelable.read(parcel$$1, identityMap$$1);
          list$$0 .add(image$$1);
        }
      }
      // Fields are assigned in the same order write emits them: images, color, assetId, plainText,
      // id, published, title, conditions, type, target; reordering either side corrupts every
      // later field.
      serviceMessage$$2 .images = list$$0;
      serviceMessage$$2 .color = parcel$$1 .readString();
      serviceMessage$$2 .assetId = parcel$$1 .readLong();
      serviceMessage$$2 .plainText = parcel$$1 .readString();
      serviceMessage$$2 .id = parcel$$1 .readLong();
      serviceMessage$$2 .published = (DateTime) parcel$$1 .readSerializable();
      serviceMessage$$2 .title = parcel$$1 .readString();
      serviceMessage$$2 .conditions = (ServiceMessageConditions) parcel$$1 .readSerializable();
      String string$$0 = parcel$$1 .readString();
      serviceMessage$$2 .type = string$$0 == null ? null : (fi.welnevik.domain.ServiceMessage.NotificationType) Enum.valueOf(fi.welnevik.domain.ServiceMessage.NotificationType.class, string$$0);
      serviceMessage$$2 .target = Target$$Parcelable.read(parcel$$1, identityMap$$1);
      // Registering under the parcel's key lets later references to the same identity in this
      // parcel return this instance.
      identityMap$$1 .put(identity$$1, serviceMessage$$2);
      return serviceMessage$$2;
    }
  }
}
