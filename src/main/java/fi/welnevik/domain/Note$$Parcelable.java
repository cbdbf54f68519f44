/*
 * Parcels a Note as an identity id followed by its image and title strings, and reads it back in
 * that order. Parceler's IdentityCollection shares repeat references within one parcel.
 */
package fi.welnevik.domain;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Note$$Parcelable implements Parcelable, ParcelWrapper<fi.welnevik.domain.Note> {

private fi.welnevik.domain.Note note$$0;

public Note$$Parcelable(fi.welnevik.domain.Note note) {
    note$$0 = note;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(note$$0, parcel, flags, new IdentityCollection());
}

public static void write(fi.welnevik.domain.Note note, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    
        // A Note already in the map costs only its id; otherwise put assigns a fresh id, which is
        // written before the fields.
        int identity = identityMap.getKey(note);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(note));
    
            parcel.writeString(note.image);
            parcel.writeString(note.title);
        }
    
}

@Override
public fi.welnevik.domain.Note getParcel() {
    return note$$0;
}

public static final Parcelable.Creator<Note$$Parcelable> CREATOR = new Creator<Note$$Parcelable>() {


    @Override
    public Note$$Parcelable createFromParcel(android.os.Parcel parcel) {
        return new Note$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Note$$Parcelable[] newArray(int size) {
        return new Note$$Parcelable[size];
    }
};

public static fi.welnevik.domain.Note read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // Returns the Note already rebuilt for a seen id. A still reserved id signals an instance loop
    // and aborts with ParcelerRuntimeException.
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (fi.welnevik.domain.Note) identityMap.get(identity);
    }
    int key = identityMap.reserve();
    fi.welnevik.domain.Note note = new fi.welnevik.domain.Note();
    // The empty Note is registered under the reserved key before its strings are read, then stored
    // under the id taken from the parcel.
    identityMap.put(key, note);
    note.image = parcel.readString();
    note.title = parcel.readString();
    identityMap.put(identity, note);
    return note;
}

}
