/*
 * Holds one playable item's catalogue data, read from JSON through Gson field names and flattened
 * into a Parcel by Video$$Parcelable, which copies every non-transient field. Most accessors
 * return fields as stored. The derived checks combine liveBroadcastTime, duration in seconds and
 * the current clock to sort a broadcast into upcoming, running, ended or spoiling. They also read
 * contentTags, productGroups and AppConfig feature flags to decide ads, the DAI stream choice and
 * follow-up content. Transient state lives only in memory and is lost across a parcel: userData,
 * showSubtitleAsTitle and the lazily built customAppTags.
 */
package fi.welnevik.domain;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.common.collect.Iterables;
import com.google.gson.annotations.SerializedName;

import fi.welnevik.R;
import fi.welnevik.SubtitleService;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.parceler.Parcel;
import org.parceler.Transient;

@Parcel
public class Video implements ContentObject, PromoItem {
    /**
     * Key in customAppTags under which setIsDefaultEpisode stores its Boolean; it must stay unique
     * among the tag keys.
     */
    private static final int IS_DEFAULT_EPISODE = 2001;
    /**
     * Gson maps the JSON keys "25fps" and "50fps" to these fields, since a Java field name cannot
     * start with a digit.
     */
    @SerializedName("25fps")
    public long fps25;
    @SerializedName("50fps")
    public long fps50;
    public String actors;
    public List<Double> adBreaks;
    public boolean adBreaksScripted;
    public List<String> adTags;
    public DateTime createTime;
    public long creditlessDuration;
    public String director;
    public DateTime encoderStartTime;
    public DateTime expireDate;
    public double duration;
    public DateTime epgLiveBroadcastTime;
    public DateTime epgLiveBroadcastEndTime;
    public int episode;
    public int season;
    public long id;
    public long mainCategoryId;
    public boolean live;
    public Images images;
    public String description;
    public String title;
    public String imdbId;
    @Nullable
    public Category mainCategory;
    /**
     * Starts as an empty list, but Video$$Parcelable.read sets it to null when a null list was
     * written, so hasSubtitles still checks for null.
     */
    public List<Subtitle> subtitles = new ArrayList<>();
    public String playbackUrl;
    public boolean productPlacement;
    public String parentalRating;
    public String[] parentalReasons;
    public boolean isChildren;
    public String origin;
    public int productionYear;
    public double onDemandTimeBegin;
    public double onDemandTimeEnd;
    public int relatedTo;
    public boolean hasRelated;
    public int views;
    public ViewingHistoryAll viewingHistory;
    public List<ProductGroup> productGroups;
    public List<LabelSet> labels;
    public List<Image> titleImages;
    public String subtitle;
    public long highlightId;
    public long hdId;
    public long uhdId;
    public String humanDuration;
    public boolean focusItem;
    /**
     * Defaults to true, yet isResumable also requires the app-wide resume feature.
     */
    public boolean resumable = true;
    public String audioLanguage;
    public List<String> subtitleLanguages;
    public ProgramType type;
    public List<GenrePath> genrePaths;
    public List<String> genres;
    public List<ContentTags> contentTags;
    public String hashtags;
    public String parentEventTitle;
    public long categoryId;
    public String productionCountries;
    public DateTime liveBroadcastTime;
    public String productionCountryCodes;
    /**
     * Package-private, so Video$$Parcelable reads it directly from the same package; isSpoiling is
     * where this class uses it.
     */
    boolean linearSpoiler;

    @Transient
    @Nullable
    public Object userData = null;

    @Transient
    public boolean showSubtitleAsTitle = false;

    @Transient
    @Nullable
    private SparseArray<Object> customAppTags = null;

    /**
     * Upcoming here means liveBroadcastTime is set and still in the future; a null time counts as
     * not upcoming.
     */
    private static boolean isEpgLiveBroadcastAndUpcoming(Video video) {
        return video.getLiveBroadcastTime() != null && video.getLiveBroadcastTime().isAfterNow();
    }

    private Object getTag(int key) {
        return customAppTags == null ? null : customAppTags.get(key);
    }

    private boolean isDefaultEpisode() {
        // The tag is absent until setIsDefaultEpisode runs, so a missing SparseArray and a missing
        // entry both read as false.
        final Boolean isDefaultEpisode = (Boolean) getTag(IS_DEFAULT_EPISODE);
        return isDefaultEpisode != null && isDefaultEpisode;
    }

    /**
     * Keeps input order and every non-upcoming video, but only the first upcomingLimit upcoming
     * ones. With limit 2 and [U1, P, U2, U3], U1 and U2 bring the counter to 2, P is kept and U3
     * is dropped, giving [U1, P, U2]. A limit of 0 or less drops every upcoming video, and the
     * input list is left unchanged.
     */
    public static List<Video> removeExtraUpcoming(final List<Video> videos, final int upcomingLimit) {
        final List<Video> keepVideos = new ArrayList<>();
        int upcomingCounter = 0;
        for (int i = 0; i < videos.size(); i++) {
            final Video video = videos.get(i);
            if (isEpgLiveBroadcastAndUpcoming(video)) {
                if (upcomingCounter < upcomingLimit) {
                    upcomingCounter++;
                    keepVideos.add(video);
                }
            } else {
                keepVideos.add(video);
            }
        }
        return keepVideos;
    }

    private void setTag(int key, Object value) {
        if (customAppTags == null) {
            // Created only on the first tag write, with room for two entries, so videos without
            // tags carry no SparseArray.
            customAppTags = new SparseArray<>(2);
        }
        customAppTags.put(key, value);
    }

    public static List<Video> sortByEpgLiveBroadcastTime(List<Video> videos) {
        // Sorts a copy and leaves the caller's list untouched. Every video needs a non-null
        // epgLiveBroadcastTime, because the comparator calls compareTo on it directly.
        final List<Video> videoArrayList = new ArrayList<>(videos);
        Collections.sort(videoArrayList,
                (video1, video2) -> video1.getEpgLiveBroadcastTime()
                        .compareTo(video2.getEpgLiveBroadcastTime()));
        return videoArrayList;
    }

    public boolean skipViewingHistory() {
        return false;
    }

    @Override
    public boolean equals(Object otherObject) {
        // Equality needs the same id and subtitles that match ignoring case. A null subtitle on
        // either side never matches another instance.
        if (this == otherObject) {
            return true;
        }
        if (otherObject instanceof Video) {
            final Video other = (Video) otherObject;
            return this.id == other.getId() && this.subtitle != null && this.subtitle
                    .equalsIgnoreCase(other.getSubtitle());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves. It uses only id, which agrees
        // with equals because equal videos always share an id.
        return (int) (id ^ (id >>> 32));
    }

    public List<Double> getAdBreaks() {
        return adBreaks;
    }

    public List<String> getAdTags() {
        return adTags;
    }

    public List<Image> getAllImages() {
        final ArrayList<Image> result = new ArrayList<>();
        if (images == null) {
            return result;
        }
        // Portrait images come first, then landscape; with no Images object the result is an empty
        // list rather than null.
        result.addAll(images.getPortrait());
        result.addAll(images.getLandscape());
        return result;
    }

    @Override
    public Category getCategory() {
        return null;
    }

    @Override
    public Channel getChannel() {
        return null;
    }

    @Override
    public String getAudioLanguage() {
        return audioLanguage;
    }

    public long getCategoryId() {
        return categoryId;
    }

    @Override
    public ContentObject getMainContent() {
        return this;
    }

    public long getCreditlessDuration() {
        return creditlessDuration;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public long getDuration() {
        // Truncates the stored double toward zero, so 299.9 becomes 299; the time checks below add
        // this value as seconds.
        return (long) duration;
    }

    public DateTime getEpgLiveBroadcastEndTime() {
        // With no explicit end, the end is the start plus the duration, so 20:00 plus 5400 seconds
        // gives 21:30; this branch needs epgLiveBroadcastTime to be set.
        return this.epgLiveBroadcastEndTime == null ?
                getEpgLiveBroadcastTime().plusSeconds((int) this.getDuration()) :
                this.epgLiveBroadcastEndTime;
    }

    public DateTime getEpgLiveBroadcastTime() {
        return epgLiveBroadcastTime;
    }

    public int getEpisode() {
        return episode;
    }

    @Override
    public DateTime getExpireDate() {
        return expireDate;
    }

    @Override
    public List<GenrePath> getGenrePaths() {
        return this.genrePaths;
    }

    @Override
    public List<String> getGenres() {
        return this.genres;
    }

    public String getHashtags() {
        return hashtags;
    }

    @Override
    public long getHighlightId() {
        return highlightId;
    }

    @Override
    public List<Image> getImages(boolean isForTv) {
        if (images == null) {
            return null;
        }
        if (isForTv) {
            // TV prefers landscape and falls back to portrait when landscape is empty, and other
            // screens do the reverse. If both lists are empty, an empty list comes back; only a
            // missing Images object gives null.
            return images.getLandscape().isEmpty() ? images.getPortrait() : images.getLandscape();
        } else {
            return images.getPortrait().isEmpty() ? images.getLandscape() : images.getPortrait();
        }
    }

    public List<Image> getImagesPreferCategory() {
        final Category category = this.mainCategory;
        final List<Image> images = category == null ? null : category.getImages();
        // Category images are used only when the category has a non-empty list; otherwise the
        // video's own images from getImages(), which prefers landscape, are used.
        return images == null || images.isEmpty() ? this.getImages() : images;
    }

    @Override
    public String getHumanDuration() {
        return humanDuration;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public List<Image> getImages() {
        return this.getImages(true);
    }

    public String getImdbId() {
        return this.imdbId;
    }

    @Override
    public List<LabelSet> getLabels() {
        return labels;
    }

    public DateTime getLiveBroadcastTime() {
        return liveBroadcastTime;
    }

    @Nullable
    public Category getMainCategory() {
        return mainCategory;
    }

    public long getMainCategoryId() {
        return mainCategoryId;
    }

    public Duration getNonSpoilingDuration() {
        return new Duration(this.getLiveBroadcastTime(), DateTime.now());
    }

    public String getSeasonedSubtitle(Context context) {
        return getSeasonedSubtitle(context, R.string.subtitle_with_season_number);
    }

    public String getSeasonedSubtitle(@Nullable Context context, @StringRes int seasonedStringRes) {
        // The formatted form needs both a context and a positive season, and passes the season and
        // then the subtitle to the string resource. Otherwise the subtitle is used, or the title
        // when the subtitle is empty; with season 0, an empty subtitle and title "News", the
        // result is "News".
        return (context != null && getSeason() > 0) ?
                context.getString(seasonedStringRes, getSeason(), subtitle) :
                (TextUtils.isEmpty(subtitle) ? title : subtitle);
    }

    public double getOnDemandTimeBeginPositionInSeconds() {
        return onDemandTimeBegin;
    }

    public double getOnDemandTimeEndPositionInSeconds() {
        return onDemandTimeEnd;
    }

    @Override
    public String getParentalRating() {
        return parentalRating;
    }

    @Override
    public String[] getParentalReasons() {
        // A missing array comes back as a new empty array, never null.
        return parentalReasons == null ? new String[0] : parentalReasons;
    }

    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public List<Image> getPortraitImages() {
        // Unlike getImages, this dereferences images without a null check, so images must be set.
        return images.getPortrait();
    }

    public List<ProductGroup> getProductGroups() {
        return productGroups;
    }

    @Override
    public String getProductionCountries() {
        // Falls back from production country names to codes to an empty string, so the result is
        // never null.
        if (this.productionCountries != null) {
            return this.productionCountries;
        } else if (this.productionCountryCodes != null) {
            return this.productionCountryCodes;
        } else {
            return "";
        }
    }

    public String getProductionCountryCodes() {
        return productionCountryCodes;
    }

    @Override
    public String getProductionYears() {
        return null;
    }

    @Override
    public int getProductionYear() {
        return productionYear;
    }

    public int getSeason() {
        return season;
    }

    @NonNull
    public String getStreamProtocol(boolean webFormatWithDai) {
        // "daihlswv" is chosen only outside the web format and only when useVelnodexAsset() holds;
        // every other case gets "mpd".
        return !webFormatWithDai && useVelnodexAsset() ? "daihlswv" : "mpd";
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    public List<String> getSubtitleLanguages() {
        return subtitleLanguages;
    }

    @NonNull
    @Override
    public List<Subtitle> getSupportedSubtitles(SubtitleService.ContentType videoType) {
        return Subtitle.getSupportedSubtitles(subtitles, videoType);
    }

    @Override
    public Target getTarget() {
        return null;
    }

    @Override
    public String getTitle() {
        // A null title is reported as an empty string.
        return title == null ? "" : title;
    }

    @Override
    public List<Image> getTitleImages() {
        return this.titleImages;
    }

    public ProgramType getType() {
        return type;
    }

    @Override
    public Video getVideo() {
        return this;
    }

    public UhdState getUhdState() {
        return UhdState.NONE;
    }

    @Nullable
    public Object getUserData() {
        return this.userData;
    }

    public ViewingHistoryAll getViewingHistory() {
        // When no history is stored, a new ViewingHistoryAll is returned but not kept, so changes
        // made to it are lost and each call gets a fresh object.
        return viewingHistory == null ? new ViewingHistoryAll() : viewingHistory;
    }

    public boolean hasBroadcastStarted() {
        return liveBroadcastTime != null && liveBroadcastTime.isBeforeNow();
    }

    public boolean hasContentTag(ContentTags tag) {
        return this.contentTags != null && this.contentTags.contains(tag);
    }

    public boolean hasEnded() {
        // Ended means the start plus the duration has already passed. With duration 0, a started
        // broadcast counts as ended at once, unlike in isBroadcastingNow.
        return this.getLiveBroadcastTime() != null &&
                this.getLiveBroadcastTime().plusSeconds((int) this.getDuration()).isBeforeNow();
    }

    public boolean hasRelatedCameras() {
        return false;
    }

    public boolean hasRelatedContent() {
        return this.hasContentTag(ContentTags.HAS_RELATED);
    }

    public boolean hasSubtitles() {
        return subtitles != null && !subtitles.isEmpty();
    }

    public boolean hasVelnodexAsset() {
        // Needs the CHANNEL_DAI_SUPPORTED tag plus either a running live stream or the channel
        // type; useVelnodexAsset adds the platform and feature checks on top.
        return this.hasContentTag(ContentTags.CHANNEL_DAI_SUPPORTED) &&
                (isStreamingLive() || isChannel());
    }

    public boolean ignoreHistory() {
        // Trailers, channels and running live streams never keep history, and neither does
        // anything with a known duration under 300 seconds. A duration of 120 is ignored, while 0
        // counts as unknown and keeps history.
        return isTrailer() || isChannel() || isStreamingLive() ||
                (this.getDuration() != 0 && this.getDuration() < 300);
    }

    public boolean isAdBreaksScripted() {
        return adBreaksScripted;
    }

    public boolean isBroadcastingNow() {
        // Running means started, and then either no positive duration, which is taken as
        // open-ended, or a start plus duration still in the future. Started 10 minutes ago with
        // duration 3600 is running; with duration 300 it is not.
        return this.getLiveBroadcastTime() != null && this.getLiveBroadcastTime().isBeforeNow() &&
                (this.getDuration() <= 0 ||
                        this.getLiveBroadcastTime().plusSeconds((int) this.getDuration()).isAfterNow());
    }

    public boolean isContinuous() {
        return false;
    }

    public boolean isChannel() {
        return this.type == ProgramType.CHANNEL;
    }

    @Override
    public boolean isChildren() {
        return isChildren;
    }

    public boolean isClip() {
        return this.type == ProgramType.CLIP;
    }

    public boolean isDrmProtected() {
        return false;
    }

    public boolean isEpisode() {
        return this.type == ProgramType.EPISODE;
    }

    public boolean isFocusItem() {
        return focusItem;
    }

    public boolean isFree() {
        // Free needs at least one product group and none whose access type is "PAID"; null groups
        // are skipped, and a null or empty list counts as not free.
        return this.productGroups != null && this.productGroups.size() > 0 &&
                !Iterables.any(this.productGroups,
                        productGroup -> productGroup != null &&
                                productGroup.getAccessType().equals("PAID"));
    }

    public boolean isLive() {
        return live;
    }

    public boolean isMovie() {
        return false;
    }

    public boolean isNewsContent() {
        return hasContentTag(ContentTags.NEWS);
    }

    public boolean isOngoingSpoiling() {
        // isSpoiling also holds before the start, so this narrows it to the span after the
        // broadcast has begun.
        return isSpoiling() && this.getLiveBroadcastTime() != null &&
                this.getLiveBroadcastTime().isBeforeNow();
    }

    public boolean isPlayable() {
        return this.getLiveBroadcastTime() != null && this.getLiveBroadcastTime().isBeforeNow();
    }

    @Override
    public boolean isProductPlacement() {
        return productPlacement;
    }

    public boolean isResumable() {
        // Both the per-video flag and the app-wide resumeEnabled feature must be on.
        return resumable && AppConfig.getInstance().getFeatures().resumeEnabled;
    }

    public boolean isSeries() {
        return this.type == ProgramType.SERIES;
    }

    public boolean isShowSubtitleAsTitle() {
        return showSubtitleAsTitle;
    }

    public boolean isSpoiling() {
        // True for a linearSpoiler video until the start plus the duration passes, including the
        // time before the broadcast starts.
        return linearSpoiler && this.getLiveBroadcastTime() != null &&
                this.getLiveBroadcastTime().plusSeconds((int) this.getDuration()).isAfterNow();
    }

    public boolean isSport() {
        return this.type == ProgramType.SPORT;
    }

    public boolean isStreamingLive() {
        // Same timing rule as isBroadcastingNow, with the live flag required as well.
        return live && this.getLiveBroadcastTime() != null &&
                this.getLiveBroadcastTime().isBeforeNow() && (this.getDuration() <= 0 ||
                this.getLiveBroadcastTime().plusSeconds((int) this.getDuration()).isAfterNow());
    }

    public boolean isTrailer() {
        return false;
    }

    public boolean isTvProgram() {
        return hasContentTag(ContentTags.TV_PROGRAM);
    }

    public boolean isUpcoming() {
        return liveBroadcastTime != null && liveBroadcastTime.isAfterNow();
    }

    public void setDuration(long duration) {
        // Widens the long into the double field; getDuration truncates it back.
        this.duration = duration;
    }

    public void setFocusItem(boolean focusItem) {
        this.focusItem = focusItem;
    }

    public void setIsDefaultEpisode(boolean isDefaultEpisode) {
        // Stored as a boxed Boolean in the transient tag array, so it is lost across a parcel.
        setTag(IS_DEFAULT_EPISODE, isDefaultEpisode);
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setProductGroups(List<ProductGroup> productGroups) {
        this.productGroups = productGroups;
    }

    public void setShowSubtitleAsTitle(boolean showSubtitleAsTitle) {
        this.showSubtitleAsTitle = showSubtitleAsTitle;
    }

    public void setViewingHistory(ViewingHistoryAll viewingHistory) {
        // A video that ignoreHistory keeps its previous viewingHistory and drops the new value, so
        // type, live state and duration should be set before this is called.
        if (!this.ignoreHistory()) {
            this.viewingHistory = viewingHistory;
        }
    }

    public boolean shouldGetFollowingAsset() {
        // A null tag list means the following asset is fetched; only an explicit NO_NEXT_EPISODE
        // tag turns it off.
        return this.contentTags != null ?
                !this.contentTags.contains(ContentTags.NO_NEXT_EPISODE) : true;
    }

    public boolean shouldGetNextRecommendations() {
        return this.contentTags != null ?
                !this.contentTags.contains(ContentTags.NO_NEXT_RECOMMENDATIONS) : true;
    }

    public boolean shouldInvalidate() {
        return false;
    }

    public boolean shouldShowAds() {
        // Ads need a free video that is not a channel, plus the velmenixEnabled feature.
        return this.isFree() && !this.isChannel() && AppConfig.getInstance().getFeatures().velmenixEnabled;
    }

    public boolean showPreviewTrailer() {
        // The history progress must be exactly 0 and the default-episode tag from
        // setIsDefaultEpisode must be set.
        return this.getViewingHistory().getProgress() == 0F && isDefaultEpisode();
    }

    public boolean useVelnodexAsset() {
        // Needs Android 10 (API 29, VERSION_CODES.Q) or later, the daiAdvertisingEnabled feature
        // and hasVelnodexAsset; getStreamProtocol bases its choice on this result.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                AppConfig.getInstance().getFeatures().daiAdvertisingEnabled && hasVelnodexAsset();
    }
}
