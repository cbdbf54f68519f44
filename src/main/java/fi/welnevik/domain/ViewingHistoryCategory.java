package fi.welnevik.domain;

import org.parceler.Parcel;

/**
 * Helper class, presents simplified category information.
 */
@Parcel
public class ViewingHistoryCategory {
    /**
     * Parcelled as name, then id.
     */
    public String name;
    public long id;
}
