/*
 * Writes a CuratedContent object graph into an Android Parcel and rebuilds it from one. Nested
 * Target, TargetDataPath, DataSource and CuratedItem values go to their own write and read
 * helpers, and a single IdentityCollection is passed through the whole pass. Each object starts
 * with an integer key, so an instance already written is sent as that key alone instead of as a
 * second copy. read must consume values in exactly the order write emits them: reload interval,
 * title, targets, target, filter, component, extra sources, widget flag, theme, id, target data
 * path, data source, items, updated time.
 */
package fi.welnevik.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unused")
public class CuratedContent$$Parcelable
    implements Parcelable, ParcelWrapper<fi.welnevik.domain.CuratedContent>
{

  private fi.welnevik.domain.CuratedContent curatedContent;

  /**
   * Wraps the given instance as is; the wrapper is the Parcelable object handed to Android.
   */
  public CuratedContent$$Parcelable(fi.welnevik.domain.CuratedContent content) {
    curatedContent = content;
  }

  @Override
  public fi.welnevik.domain.CuratedContent getParcel() {
    return curatedContent;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A fresh IdentityCollection per top-level write means keys only refer to objects written
    // within this one parcel.
    write(curatedContent, parcel, flags, new IdentityCollection());
  }

  public static void write(fi.welnevik.domain.CuratedContent content, Parcel parcel, int flags, IdentityCollection identity) {
    // A result of -1 means content has not been written in this pass; any other key is written
    // alone so the reader returns the instance it already rebuilt.
    int key = identity.getKey(content);
    if (key != -1) {
      parcel.writeInt(key);
    } else {
      // Registering before the fields are written means a nested object that points back to this
      // content is written as a key, so cycles do not recurse forever.
      key = identity.put(content);
      parcel.writeInt(key);
      parcel.writeLong(content.reloadInterval);
      parcel.writeString(content.title);
      if (content.targets == null) {
        // -1 marks a null list, keeping it distinct from an empty list, which is written as size
        // 0; read turns a negative count back into null.
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(content.targets.size());
        for (fi.welnevik.domain.Target target : content.targets) {
          Target$$Parcelable.write(target, parcel, flags, identity);
        }
      }
      Target$$Parcelable.write(content.target, parcel, flags, identity);
      parcel.writeString(content.filter);
      // Enums travel as their constant name; null is written as a null string and read back as
      // null.
      parcel.writeString(content.component == null ? null : content.component.name());
      if (content.extraDataSources == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(content.extraDataSources.size());
        for (fi.welnevik.domain.TargetDataPath targetDataPath : content.extraDataSources) {
          TargetDataPath$$Parcelable.write(targetDataPath, parcel, flags, identity);
        }
      }
      // The boolean is stored as the int 1 or 0.
      parcel.writeInt(content.widgetUpdated ? 1 : 0);
      parcel.writeString(content.theme == null ? null : content.theme.name());
      parcel.writeLong(content.id);
      TargetDataPath$$Parcelable.write(content.targetDataPath, parcel, flags, identity);
      DataSource$$Parcelable.write(content.dataSource, parcel, flags, identity);
      if (content.items == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(content.items.size());
        for (fi.welnevik.domain.CuratedItem curatedItem : content.items) {
          CuratedItem$$Parcelable.write(curatedItem, parcel, flags, identity);
        }
      }
      // The timestamp is stored with Java serialization.
      parcel.writeSerializable(content.updated);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<CuratedContent$$Parcelable> CREATOR = new Creator<CuratedContent$$Parcelable>() {


    @Override
    public CuratedContent$$Parcelable createFromParcel(Parcel parcel) {
      // Reading also starts with a fresh IdentityCollection, matching the one writeToParcel used.
      return new CuratedContent$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public CuratedContent$$Parcelable[] newArray(int size) {
      return new CuratedContent$$Parcelable[size];
    }
  };

  public static fi.welnevik.domain.CuratedContent read(Parcel parcel, IdentityCollection identity) {
    // This first int is the identity key that write emitted for this object.
    int identityKey = parcel.readInt();
    if (identity.containsKey(identityKey)) {
      // A key that is only reserved belongs to an instance still being built further up the call
      // stack, so it cannot be returned.
      if (identity.isReserved(identityKey)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (fi.welnevik.domain.CuratedContent) identity.get(identityKey);
    }
    // The empty instance is stored under a newly reserved slot before any field is read; the
    // finished object is stored under the key read from the parcel at the end.
    int key = identity.reserve();
    fi.welnevik.domain.CuratedContent content = new fi.welnevik.domain.CuratedContent();
    identity.put(key, content);
    content.reloadInterval = parcel.readLong();
    content.title = parcel.readString();
    int targetCount = parcel.readInt();
    java.util.List<fi.welnevik.domain.Target> targetList;
    // For example, a count of -1 yields null, and a count of 0 yields an empty ArrayList.
    if (targetCount < 0) {
      targetList = null;
    } else {
      targetList = new ArrayList<fi.welnevik.domain.Target>(targetCount);
      for (int index = 0; index < targetCount; index++) {
        fi.welnevik.domain.Target target = Target$$Parcelable.read(parcel, identity);
        targetList.add(target);
      }
    }
    content.targets = targetList;
    content.target = Target$$Parcelable.read(parcel, identity);
    content.filter = parcel.readString();
    java.lang.String componentName = parcel.readString();
    // Enum.valueOf throws IllegalArgumentException if the name matches no CuratedType constant.
    content.component = componentName == null ? null : (fi.welnevik.domain.CuratedType) Enum.valueOf(fi.welnevik.domain.CuratedType.class, componentName);
    int extraCount = parcel.readInt();
    java.util.List<fi.welnevik.domain.TargetDataPath> extraList;
    if (extraCount < 0) {
      extraList = null;
    } else {
      extraList = new ArrayList<fi.welnevik.domain.TargetDataPath>(extraCount);
      for (int index = 0; index < extraCount; index++) {
        fi.welnevik.domain.TargetDataPath targetDataPath = TargetDataPath$$Parcelable.read(parcel, identity);
        extraList.add(targetDataPath);
      }
    }
    content.extraDataSources = extraList;
    // Any value other than 1 reads as false.
    content.widgetUpdated = parcel.readInt() == 1;
    java.lang.String themeName = parcel.readString();
    content.theme = themeName == null ? null : (fi.welnevik.domain.CuratedContent.CuratedTheme) Enum.valueOf(fi.welnevik.domain.CuratedContent.CuratedTheme.class, themeName);
    content.id = parcel.readLong();
    content.targetDataPath = TargetDataPath$$Parcelable.read(parcel, identity);
    content.dataSource = DataSource$$Parcelable.read(parcel, identity);
    int itemCount = parcel.readInt();
    java.util.List<fi.welnevik.domain.CuratedItem> itemList;
    if (itemCount < 0) {
      itemList = null;
    } else {
      itemList = new ArrayList<fi.welnevik.domain.CuratedItem>(itemCount);
      for (int index = 0; index < itemCount; index++) {
        fi.welnevik.domain.CuratedItem curatedItem = CuratedItem$$Parcelable.read(parcel, identity);
        itemList.add(curatedItem);
      }
    }
    content.items = itemList;
    // The cast expects the serialized value to be a Joda DateTime; a null written value reads back
    // as null.
    content.updated = (org.joda.time.DateTime) parcel.readSerializable();
    // Later references to this key within the same parcel resolve to this object.
    identity.put(identityKey, content);
    return content;
  }

}
