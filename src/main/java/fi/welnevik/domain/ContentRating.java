/*
 * Records a user's rating of an asset: category and asset ids, site, creation time, and a like,
 * no-opinion or dislike value. ContentRating$$Parcelable builds an instance with the no-arg
 * constructor and fills its fields. The four-argument constructor leaves created null.
 */
package fi.welnevik.domain;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

@Parcel
public class ContentRating {

    public Long programCategoryId;
    public Long assetId;
    public String site;
    public DateTime created;
    public Rating rating;

    public ContentRating() {}

    public Long getAssetId() {
        return assetId;
    }

    public Long getCategoryId() {
        return programCategoryId;
    }

    public DateTime getCreated() {
        return created;
    }

    public String getSite() {
        return site;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    /**
     * Sets every field except created, which stays null.
     */
    public ContentRating(Long programCategoryId, Long assetId, String site, Rating rating) {
        this.programCategoryId = programCategoryId;
        this.assetId = assetId;
        this.site = site;
        this.rating = rating;
    }

    /**
     * Gson maps the JSON strings "1", "0" and "-1" to these constants, and ratingValue holds the
     * same numbers as ints.
     */
    @Parcel
    public enum Rating {
        @SerializedName("1")
        LIKE(1),
        @SerializedName("0")
        NO_OPINION(0),
        @SerializedName("-1")
        DISLIKE(-1);

        private final int ratingValue;

        @ParcelConstructor
        private Rating(int ratingValue) {
            this.ratingValue = ratingValue;
        }

        /**
         * Returns 1, 0 or -1, matching the constant's JSON string.
         */
        public int getRatingValue() {
            return ratingValue;
        }
    }
}
