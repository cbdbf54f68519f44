/*
 * Wraps an EmbeddedPlayerFragment.AdClosedListener so it can travel through an Android Parcel,
 * using Parceler's IdentityCollection to track instances. Writing stores only an integer identity
 * key and no listener state, so reading always produces a listener with default state, or reuses
 * one already read under the same key.
 */
package fi.welnevik.fragments;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class EmbeddedPlayerFragment$AdClosedListener$$Parcelable implements Parcelable, ParcelWrapper<EmbeddedPlayerFragment.AdClosedListener> {

	/**
	 * The wrapped listener; getParcel hands it back unchanged.
	 */
	private EmbeddedPlayerFragment.AdClosedListener adClosedListener;

	public static final Parcelable.Creator<EmbeddedPlayerFragment$AdClosedListener$$Parcelable> CREATOR = new Creator<EmbeddedPlayerFragment$AdClosedListener$$Parcelable>() {
		@Override
		public EmbeddedPlayerFragment$AdClosedListener$$Parcelable createFromParcel(Parcel parcel) {
			// A fresh IdentityCollection per top-level read means identity keys only have meaning
			// within this one parcel.
			return new EmbeddedPlayerFragment$AdClosedListener$$Parcelable(readListener(parcel, new IdentityCollection()));
		}

		@Override
		public EmbeddedPlayerFragment$AdClosedListener$$Parcelable[] newArray(int size) {
			return new EmbeddedPlayerFragment$AdClosedListener$$Parcelable[size];
		}
	};

	public EmbeddedPlayerFragment$AdClosedListener$$Parcelable(EmbeddedPlayerFragment.AdClosedListener listener) {
		adClosedListener = listener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		writeListener(adClosedListener, parcel, flags, new IdentityCollection());
	}

	/**
	 * Only the key is written. The first time an instance is seen, put assigns and returns a new
	 * key; a later write of the same instance through the same collection writes that existing key
	 * again.
	 */
	public static void writeListener(EmbeddedPlayerFragment.AdClosedListener listener, Parcel parcel, int flags, IdentityCollection identityMap) {
		int key = identityMap.getKey(listener);
		if (key != (-1)) {
			parcel.writeInt(key);
		} else {
			parcel.writeInt(identityMap.put(listener));
		}
	}

	/**
	 * A key already in the map returns the shared instance. An unseen key builds a new listener.
	 */
	public static EmbeddedPlayerFragment.AdClosedListener readListener(Parcel parcel, IdentityCollection identityMap) {
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			// A reserved key belongs to an instance still under construction, so reaching it again
			// means an object refers back to itself while being built.
			if (identityMap.isReserved(identity))
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			return (EmbeddedPlayerFragment.AdClosedListener) identityMap.get(identity);
		} else {
			// The new instance is stored under both the reserved slot and the key read from the
			// parcel, so later reads of either resolve to this same object.
			int reservation = identityMap.reserve();
			EmbeddedPlayerFragment.AdClosedListener instance = new EmbeddedPlayerFragment.AdClosedListener();
			identityMap.put(reservation, instance);
			identityMap.put(identity, instance);
			return instance;
		}
	}

	@Override
	public EmbeddedPlayerFragment.AdClosedListener getParcel() {
		return adClosedListener;
	}

}
