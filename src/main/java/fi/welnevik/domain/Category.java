/*
 * Holds a content category's metadata in public fields and exposes it through ContentObject, where
 * several interface methods return fixed null, zero or empty results. Identity is the numeric id
 * alone, because equals and hashCode ignore every other field. Helper predicates derive series,
 * season, continuous, news and movie status from type, subType, contentTags and parentWonNames.
 * getGroupsOrSelf lets a category with no child groups stand in as its own single group.
 */
package fi.welnevik.domain;

import fi.welnevik.SubtitleService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.parceler.Parcel;

/**
 * The Category$$Parcelable wrapper reads and writes these public fields directly in a fixed order,
 * so a field it does not handle is lost in a parcel round trip.
 */
@Parcel
public class Category implements ContentObject {

    public long id;
    public long defaultGroup;
    public String title;
    public String subtitle;
    public String description;
    public Images images;
    /**
     * May be null or empty, which getGroupsOrSelf checks for.
     */
    public List<Category> groups;
    public int assetCount;
    public int assetViewCount;
    public String audioLanguage;
    public List<ProductGroup> productGroups;
    public int priority;
    public int season;
    public DateTime expireDate;
    public DateTime createTime;
    public boolean geoRegion;
    public List<String> subtitleLanguages;
    public boolean isChildren;
    public ProgramType type;
    public String origin;
    public String imdbId;
    public String productionYears;
    public String episodePreviewTimeText;
    public String episodeLiveTimeText;
    public long highlightId;
    public List<Image> titleImages;
    public String parentalRating;
    public CategoryBackground bgColor;
    public String productionCountryCodes;
    public String productionCountries;
    public List<LabelSet> labels;
    public SubType subType;
    public AdditionalData additionalData;
    public List<String> genres;
    /**
     * isMovieFromWonNames compares these names ignoring case.
     */
    public List<String> parentWonNames;
    public List<ContentTags> contentTags;


    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getHighlightId() {return highlightId;}

    @Override
    public String getTitle() { return title; }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<String> getGenres() {
        return genres;
    }

    @Override
    public List<GenrePath> getGenrePaths() {
        // Always null, so a category supplies no genre paths.
        return null;
    }

    @Override
    public String getAudioLanguage() {
        return audioLanguage;
    }

    @Override
    public String getHumanDuration() {
        return null;
    }

    /**
     * Always 0; only the productionYears string carries years here.
     */
    @Override
    public int getProductionYear() { return 0; }

    @Override
    public String getProductionYears() {
        return productionYears;
    }

    @Override
    public String getProductionCountries() {
        // Prefers the country names, falls back to the codes, and returns "" rather than null when
        // both are absent.
        return productionCountries != null ? productionCountries :
                productionCountryCodes != null ? productionCountryCodes :
                        "";
    }

    @Override
    public String[] getParentalReasons() {
        // Returns a new empty array on every call, never null.
        return new String[0];
    }

    @Override
    public String getParentalRating() {
        return parentalRating;
    }

    @Override
    public Target getTarget() {
        return null;
    }

    @Override
    public Video getVideo() {
        return null;
    }

    /**
     * The category is its own category, and getMainContent likewise returns itself.
     */
    @Override
    public Category getCategory() { return this; }

    @Override
    public ContentObject getMainContent() { return this; }

    @Override
    public DateTime getExpireDate() { return expireDate; }

    @Override
    public boolean isProductPlacement() { return false; }

    @Override
    public boolean isChildren() { return isChildren; }

    @Override
    public boolean equals(Object o) {
        // Two categories are equal when their ids match, even if their titles or groups differ.
        return o instanceof Category && id == ((Category) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, the same result as
        // Long.hashCode: id 5 gives 5, and id 4294967296 gives 1.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Prefers landscape images and falls back to portrait when the landscape list is empty;
     * without an Images object it returns an immutable empty list.
     */
    @Override
    public List<Image> getImages() {
        Images images = this.images;
        if (images == null) {
            return Collections.emptyList();
        } else if (!this.images.getLandscape().isEmpty()) {
            return this.images.getLandscape();
        } else {
            return this.images.getPortrait();
        }
    }

    @Override
    public List<Image> getImages(boolean landscape) {
        Images images = this.images;
        if (images == null) {
            return Collections.emptyList();
        } else {
            // Takes the requested orientation directly with no fallback, so the result may be
            // empty even when the other orientation has images.
            return landscape ? this.images.getLandscape() : this.images.getPortrait();
        }
    }

    @Override
    public List<Image> getTitleImages() { return titleImages; }

    @Override
    public List<Subtitle> getSupportedSubtitles(SubtitleService.ContentType contentType) {
        // Returns a fresh, modifiable, empty list on every call, whatever the content type.
        return new ArrayList<>();
    }

    @Override
    public Channel getChannel() { return null; }

    @Override
    public List<LabelSet> getLabels() {
        return labels;
    }

    public long getDefaultGroup() {
        return defaultGroup;
    }

    public boolean isSeries() {
        return type == ProgramType.SERIES;
    }

    public String getEpisodePreviewTimeText() {
        return episodePreviewTimeText;
    }

    public String getEpisodeLiveTimeText() {
        return episodeLiveTimeText;
    }

    public SubType getSubType() {
        return subType;
    }

    public boolean isSeasons() {
        return subType == SubType.SEASON;
    }

    public String getEpisodeSortOrder() {
        // Season categories ask for ascending episode order; every other subtype gets null.
        return isSeasons() ? "episodesAscending" : null;
    }

    public boolean isContinuous() {
        return subType == SubType.CONTINUOUS;
    }

    public boolean ignoreCurrentEpisode() {
        // Categories tagged as news, and categories of sport type, skip the current-episode
        // handling.
        return isNewsContent() || getType() == ProgramType.SPORT;
    }

    public boolean isNewsContent() {
        return hasContentTag(ContentTags.NEWS);
    }

    public AdditionalData getAdditionalData() {
        return additionalData;
    }

    public ProgramType getType() {
        return type;
    }

    public List<Category> getGroups() {
        return groups;
    }

    public boolean isGeoBlocked() {
        return geoRegion;
    }

    public int getAssetCount() {
        return assetCount;
    }

    public List<Category> getGroupsOrSelf() {
        // A category with no child groups but more than one asset comes back as a one-element list
        // of itself. For example, groups null with assetCount 3 gives [this], while groups null
        // with assetCount 1 returns null unchanged.
        if ((groups == null || groups.isEmpty()) && assetCount > 1) {
            return Collections.singletonList(this);
        } else {
            return this.groups;
        }
    }

    public List<ContentTags> getContentTags() { return contentTags; }

    public boolean hasContentTag(ContentTags contentTag) {
        // A null tag list counts as having no tags.
        return this.contentTags != null ? this.contentTags.contains(contentTag) : false;
    }

    public List<String> getSubtitleLanguages() {
        return subtitleLanguages;
    }

    public boolean isMovieFromWonNames() {
        // Returns true at the first non-null name equal to "Elokuvat" ignoring case; a null or
        // empty list gives false.
        if (parentWonNames != null && parentWonNames.size() > 0) {
            for (String value : parentWonNames) {
                if (value != null && value.equalsIgnoreCase("Elokuvat")) {
                    return true;
                }
            }
        }

        return false;
    }

    public CategoryBackground getBackground() {
        return bgColor;
    }

    @Override
    public String toString() {
        // Lists most fields for debugging output; contentTags is not included.
        return "Category{" +
                "id=" + id +
                ", defaultGroup=" + defaultGroup +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", description='" + description + '\'' +
                ", images=" + images +
                ", groups=" + groups +
                ", assetCount=" + assetCount +
                ", assetViewCount=" + assetViewCount +
                ", audioLanguage='" + audioLanguage + '\'' +
                ", productGroups=" + productGroups +
                ", priority=" + priority +
                ", season=" + season +
                ", expireDate=" + expireDate +
                ", createTime=" + createTime +
                ", geoRegion=" + geoRegion +
                ", subtitleLanguages=" + subtitleLanguages +
                ", isChildren=" + isChildren +
                ", type=" + type +
                ", origin='" + origin + '\'' +
                ", imdbId='" + imdbId + '\'' +
                ", productionYears='" + productionYears + '\'' +
                ", episodePreviewTimeText='" + episodePreviewTimeText + '\'' +
                ", episodeLiveTimeText='" + episodeLiveTimeText + '\'' +
                ", highlightId=" + highlightId +
                ", titleImages=" + titleImages +
                ", parentalRating='" + parentalRating + '\'' +
                ", bgColor=" + bgColor +
                ", productionCountryCodes='" + productionCountryCodes + '\'' +
                ", productionCountries='" + productionCountries + '\'' +
                ", labels=" + labels +
                ", subType=" + subType +
                ", additionalData=" + additionalData +
                ", genres=" + genres +
                ", parentWonNames=" + parentWonNames +
                '}';
    }
}
