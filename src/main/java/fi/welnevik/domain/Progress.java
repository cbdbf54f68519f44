/*
 * Parceler-annotated record of two DateTime values and an int position.
 */
package fi.welnevik.domain;

import org.joda.time.DateTime;
import org.parceler.Parcel;

@Parcel
public class Progress {
    public DateTime date;
    public DateTime updateTime;
    public int position;
}
