/*
 * Wraps a Video asset and its Category as one ContentObject. Most getters ask the asset first,
 * fall back to the category when the asset is null, and then to a fixed default such as null, 0 or
 * -1. A few read only one side or always return null. The class is parcelled by
 * VideoObject$$Parcelable, which writes the asset and category fields.
 */
package fi.welnevik.domain;

import androidx.annotation.Nullable;

import fi.welnevik.SubtitleService;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.parceler.Parcel;

@Parcel
public class VideoObject implements ContentObject {

    public Video asset;

    public Category category;

    /**
     * Builds a wrapper with only the asset set; category stays null.
     */
    public static VideoObject getObject(Video video) {
        VideoObject videoObject = new VideoObject();
        videoObject.asset = video;
        return videoObject;
    }

    @Override
    public Channel getChannel() {
        return null;
    }

    public Video getAsset() {
        return asset;
    }

    @Override
    public String getAudioLanguage() {
        // A present asset wins even if its value is null; the category is consulted only when
        // there is no asset.
        return asset != null ? asset.getAudioLanguage() : category != null ? category.getAudioLanguage() : null;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    public long getCateogryId() {
        // 0 when there is no category.
        return category != null ? category.getId() : 0;
    }

    @Override
    public String getDescription() {
        return asset != null ? asset.getDescription() : category != null ? category.getDescription() : null;
    }

    @Override
    public DateTime getExpireDate() {
        return asset != null ? asset.getExpireDate() : category != null ? category.getExpireDate() : null;
    }

    @Override
    public List<GenrePath> getGenrePaths() {
        return asset != null ? asset.getGenrePaths() : null;
    }

    @Override
    public List<String> getGenres() {
        return asset != null ? asset.getGenres() : category != null ? category.getGenres() : null;
    }

    @Override
    public List<Image> getImages() {
        return null;
    }

    @Override
    public List<Image> getImages(boolean include15x9Images) {
        return null;
    }

    @Override
    public long getHighlightId() {
        return asset != null ? asset.getHighlightId() : category != null ? category.getHighlightId() : 0;
    }

    @Override
    public String getHumanDuration() {
        return asset != null ? asset.getHumanDuration() : null;
    }

    @Override
    public long getId() {
        // Returns the asset id, else the category id, else -1. Compare getVideoId, which gives 0
        // when the asset is missing.
        return asset != null ? asset.getId() : category != null ? category.getId() : -1;
    }

    @Override
    public List<LabelSet> getLabels() {
        return asset != null ? asset.getLabels() : category != null ? category.getLabels() : null;
    }

    @Override
    public ContentObject getMainContent() {
        // Returns the asset if set, otherwise the category, so null when both are null.
        return asset != null ? asset : category;
    }

    @Override
    public String getParentalRating() {
        return asset != null ? asset.getParentalRating() : category != null ? category.getParentalRating() : null;
    }

    @Override
    public String[] getParentalReasons() {
        // Never null: without an asset an empty array is returned, and the category is not
        // consulted.
        return asset != null ? asset.getParentalReasons() : new String[0];
    }

    @Nullable
    @Override
    public String getProductionCountries() {
        // Unlike the other getters, this also falls back to the category when the asset returns an
        // empty string. For example, an asset value of "" with a category value of "FI" yields
        // "FI".
        String countries =
                asset != null ? asset.getProductionCountries() : null;
        if (countries == null || countries.isEmpty()) {
            countries = category != null ? category.getProductionCountries() : null;
        }
        return countries;
    }

    @Override
    public int getProductionYear() {
        return asset != null ? asset.getProductionYear() : 0;
    }

    @Override
    public String getProductionYears() {
        // Read only from the category, even when an asset is set.
        return category != null ? category.getProductionYears() : null;
    }

    @Override
    public String getSubtitle() {
        return asset != null ? asset.getSubtitle() : category != null ? category.getSubtitle() : null;
    }

    @Override
    public List<Subtitle> getSupportedSubtitles(SubtitleService.ContentType type) {
        if (asset != null) {
            return asset.getSupportedSubtitles(type);
        }
        // With neither asset nor category, an empty list is returned rather than null.
        return category != null ? category.getSupportedSubtitles(type) : new ArrayList<Subtitle>();
    }

    @Override
    public Target getTarget() {
        return null;
    }

    @Override
    public String getTitle() {
        return asset != null ? asset.getTitle() : category != null ? category.getTitle() : null;
    }

    @Override
    public List<Image> getTitleImages() {
        return asset != null ? asset.getTitleImages() : category != null ? category.getTitleImages() : null;
    }

    @Override
    public Video getVideo() {
        return asset;
    }

    public long getVideoId() {
        return asset != null ? asset.getId() : 0;
    }

    @Override
    public boolean isChildren() {
        // A present asset decides alone, even when it reports false; the category counts only when
        // there is no asset.
        return asset != null ? asset.isChildren() : category != null && category.isChildren();
    }

    @Override
    public boolean isProductPlacement() {
        // True if either side reports product placement, so both sides are checked.
        return (asset != null && asset.isProductPlacement()) || (category != null && category.isProductPlacement());
    }
}
