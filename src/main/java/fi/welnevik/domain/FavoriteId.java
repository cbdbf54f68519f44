/*
 * Identifies a favorite by site, optional asset and program category ids, and creation time, with
 * bean accessors over public fields.
 */
package fi.welnevik.domain;

import org.joda.time.DateTime;
import org.parceler.Parcel;

/**
 * Identifier of a favorite item.
 */

@Parcel
public class FavoriteId {

    public String site;
    /**
     * Boxed Longs allow null, which the parcel wrapper encodes with a -1 marker before the value.
     */
    public Long assetId;
    public DateTime created;
    public Long programCategoryId;

    public Long getAssetId() {
        return assetId;
    }

    public DateTime getCreated() {
        return created;
    }

    public Long getProgramCategoryId() {
        return programCategoryId;
    }

    public String getSite() {
        return site;
    }

    public void setAssetId(Long assetId) {
        this.assetId = assetId;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }

    public void setProgramCategoryId(Long programCategoryId) {
        this.programCategoryId = programCategoryId;
    }

    public void setSite(String site) {
        this.site = site;
    }
}
