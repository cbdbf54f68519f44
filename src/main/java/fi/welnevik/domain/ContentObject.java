/*
 * Defines the read-only view that content items expose, covering titles, descriptions, categories,
 * channel, images, labels, video, subtitles and parental rating data. It has no behaviour of its
 * own.
 */
package fi.welnevik.domain;

import androidx.annotation.Nullable;

import fi.welnevik.SubtitleService;

import java.util.List;

import org.joda.time.DateTime;

public interface ContentObject {
    String getAudioLanguage();

    Category getCategory();

    Channel getChannel();

    String getDescription();

    DateTime getExpireDate();

    List<GenrePath> getGenrePaths();

    List<String> getGenres();

    long getHighlightId();

    String getHumanDuration();

    long getId();

    List<Image> getImages();

    List<Image> getImages(boolean onlyActiveContent);

    List<LabelSet> getLabels();

    ContentObject getMainContent();

    String getParentalRating();

    String[] getParentalReasons();

    /**
     * May return null, so callers must check the result before using the countries string.
     */
    @Nullable
    String getProductionCountries();

    int getProductionYear();

    String getProductionYears();

    String getSubtitle();

    /**
     * The list returned depends on the SubtitleService content type passed in.
     */
    List<Subtitle> getSupportedSubtitles(SubtitleService.ContentType type);

    Target getTarget();

    String getTitle();

    List<Image> getTitleImages();

    Video getVideo();

    boolean isChildren();

    boolean isProductPlacement();
}
