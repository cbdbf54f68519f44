/*
 * Wraps a NewsPlayerAdClosedListener so Parceler can write it into a Parcel and read it back. The
 * listener has no fields, so only an identity id is written. Reading creates a new listener, and
 * the IdentityCollection made per call makes repeated ids resolve to the same instance.
 */
package fi.welnevik.fragments;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NewsPlayerAdClosedListener$$Parcelable
    implements Parcelable, ParcelWrapper<NewsPlayerAdClosedListener> {

  private NewsPlayerAdClosedListener listener;

  public NewsPlayerAdClosedListener$$Parcelable(
      NewsPlayerAdClosedListener listener) {
    this.listener = listener;
  }

  @Override
  public NewsPlayerAdClosedListener getParcel() {
    return listener;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    NewsPlayerAdClosedListener$$Parcelable.writeListener(listener, parcel, flags, new IdentityCollection());
  }

  public static void writeListener(NewsPlayerAdClosedListener listener,
      Parcel parcel, int flags, IdentityCollection identity) {
    // A listener seen earlier in this write reuses its key, and a new one is registered first;
    // either way only that int is written.
    int id = identity.getKey(listener);
    if (id != -1) {
      parcel.writeInt(id);
    } else {
      int newId = identity.put(listener);
      parcel.writeInt(newId);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<NewsPlayerAdClosedListener$$Parcelable> CREATOR = new Creator<NewsPlayerAdClosedListener$$Parcelable>() {

    @Override
    public NewsPlayerAdClosedListener$$Parcelable createFromParcel(
        Parcel parcel) {
      return new NewsPlayerAdClosedListener$$Parcelable(
          NewsPlayerAdClosedListener$$Parcelable
              .readListener(parcel, new IdentityCollection()));
    }

    @Override
    public NewsPlayerAdClosedListener$$Parcelable[] newArray(int size) {
      return new NewsPlayerAdClosedListener$$Parcelable[size];
    }
  };

  public static NewsPlayerAdClosedListener readListener(Parcel parcel,
      IdentityCollection identity) {
    int id = parcel.readInt();
    // A known id returns the instance already built for it; a reserved id means that instance is
    // still being built, so reading stops with an exception.
    if (identity.containsKey(id)) {
      if (identity.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (NewsPlayerAdClosedListener) identity.get(id);
    }
    // The reserved slot and the parcel's id both map to the new listener, so later occurrences of
    // the id get the same object.
    int reservedId = identity.reserve();
    NewsPlayerAdClosedListener listener;
    listener = new NewsPlayerAdClosedListener();
    identity.put(reservedId, listener);
    identity.put(id, listener);
    return listener;
  }
}
