/*
 * Holds a view count and an update time, parcelled by Completed$$Parcelable.
 */
package fi.welnevik.domain;

import org.joda.time.DateTime;
import org.parceler.Parcel;

@Parcel
public class Completed {

  public DateTime updateTime;
  public int viewCount;
}
