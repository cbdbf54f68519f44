/*
 * Models one search hit or promotional placeholder with its metadata, images, labels and viewing
 * history, identified by its numeric id. Equality uses only the id and also accepts a Video with
 * the same id. The hash is derived from the id alone, so it agrees with that equality. Image lists
 * are chosen from the Images holder by orientation with a fallback, and several getters replace
 * missing values with empty ones.
 */
package fi.welnevik.domain;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class SearchPromo {
    public String actors;

    public List<Double> adBreaks;

    public boolean adBreaksScripted;

    public List<String> adTags;

    public long categoryId;

    public String description;

    public String director;

    public int episode;

    public DateTime expireDate;

    public List<GenrePath> genrePaths;

    public long id;

    public Images images;

    public List<LabelSet> labels;

    public long mainCategoryId;

    public String origin;

    public String parentEventTitle;

    public String parentalRating;

    public String[] parentalReasons;

    public String playbackUrl;

    public int season;

    public String subtitle;

    public List<String> subtitleLanguages;

    public String title;

    public ProgramType type;

    public ViewingHistoryAll viewingHistory;

    /**
     * Starts as an empty list, so it is non-null unless it is reassigned.
     */
    public List<Subtitle> subtitles = new ArrayList<>();

    /**
     * Set only by the PromoType constructor; instances built in any other way have a null promo
     * type.
     */
    private PromoType promoType;

    public boolean focusItem;

    public SearchPromo() {

    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SearchPromo) return this.id == ((SearchPromo) obj).id;
        return obj != null && (obj instanceof Video) && this.id == ((Video)obj).getId();
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, which gives the same hash as Long.hashCode;
        // for example id 5 hashes to 5.
        return (int) (id ^ (id >>> 32));
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getEpisode() {
        return episode;
    }

    public DateTime getExpireDate() {
        return expireDate;
    }

    public long getId() {
        return id;
    }

    public List<Image> getImages() {
        // Defaults to portrait first, with landscape as the fallback.
        return getImages(false);
    }

    public List<LabelSet> getLabels() {
        return labels;
    }

    public long getMainCategoryId() {
        return mainCategoryId;
    }

    public String getParentalRating() {
        return parentalRating;
    }

    public String[] getParentalReasons() {
        // A missing array becomes a new empty array, so callers can iterate without a null check.
        return parentalReasons != null ? parentalReasons : new String[0];
    }

    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public PromoType getPromoType() {
        return promoType;
    }

    public int getSeason() {
        return season;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<String> getSubtitleLanguages() {
        return subtitleLanguages;
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public ProgramType getType() {
        return type;
    }

    public boolean isChannel() {
        return this.type == ProgramType.CHANNEL;
    }

    public boolean isEpisode() {
        return this.type == ProgramType.EPISODE;
    }

    public boolean isFocusItem() {
        return focusItem;
    }

    public boolean isMovie() {
        return this.type == ProgramType.MOVIE;
    }

    public boolean isSeries() {
        return this.type == ProgramType.SERIES;
    }

    public void setFocusItem(boolean focusItem) {
        this.focusItem = focusItem;
    }


    public List<Image> getImages(boolean landscapePreferrable) {
        // Unlike the other list getters here, missing images give null rather than an empty list.
        if (images == null) return null;

        // The preferred orientation is used unless its list is empty; for example, with landscape
        // preferred, no landscape images and two portrait images, the two portrait images are
        // returned.
        if (landscapePreferrable) {
            return !images.getLandscape().isEmpty() ? images.getLandscape() : images.getPortrait();
        }

        return !images.getPortrait().isEmpty() ? images.getPortrait() : images.getLandscape();
    }

    /**
     * Builds a placeholder that carries only its promo type, with id 0 and every other field at
     * its default.
     */
    public SearchPromo(PromoType promoType) {
        this.promoType = promoType;
    }

    public enum PromoType {
        CMORE_LINK,
        CMORE_LINK_DUMMY,
    }
}
