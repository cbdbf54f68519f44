/*
 * Holds the player screen's state in one ViewModel, so it outlives configuration changes and is
 * shared by everything that reads it from the same owner. Values that views observe are LiveData.
 * The rest are plain fields changed by setters, with no notification. languageChoices is derived
 * from the two language lists. reset clears the per-video fields when another video opens, while
 * the viewer, the ad flag and the language data stay.
 */
package fi.welnevik.playback;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

import fi.welnevik.domain.Category;
import fi.welnevik.domain.Play;
import fi.welnevik.domain.StreamRule;
import fi.welnevik.domain.User;
import fi.welnevik.domain.Video;

/**
 * The player's state, scoped to the activity so that the player, its controller and its views share
 * it: the opened video and its play data, position and duration, live and ad state, language
 * choices, the next episode and the recommendations shown at the end.
 */
public class PlayerStateViewModel extends ViewModel {

    public enum PlayerState { NORMAL, FULLSCREEN, COLLAPSED }

    /** Whether the video's aspect ratio differs from the screen's, and whether it is zoomed to fill. */
    public static class ResizeMode {
        private final boolean aspectRatioMismatch;
        private final boolean resizeModeZoomed;

        /**
         * Private, so instances come only from create.
         */
        private ResizeMode(boolean aspectRatioMismatch, boolean resizeModeZoomed) {
            this.aspectRatioMismatch = aspectRatioMismatch;
            this.resizeModeZoomed = resizeModeZoomed;
        }

        public static ResizeMode create(boolean aspectRatioMismatch, boolean resizeModeZoomed) {
            return new ResizeMode(aspectRatioMismatch, resizeModeZoomed);
        }

        public boolean isAspectRatioMismatch() {
            return aspectRatioMismatch;
        }

        public boolean isResizeModeZoomed() {
            return resizeModeZoomed;
        }
    }

    /** The opened video's category once its fetch is over; null when it has none or the fetch failed. */
    public static class CategoryData {
        /**
         * null here stands both for no category and for a failed fetch; a LiveData with no value
         * yet means the fetch isn't over.
         */
        private final Category category;

        private CategoryData(Category category) {
            this.category = category;
        }

        public static CategoryData createFetched(Category category) {
            return new CategoryData(category);
        }

        public static CategoryData createEmptyFetched() {
            return new CategoryData(null);
        }

        public Category getCategory() {
            return category;
        }
    }

    /**
     * These are written with setValue, so every setter that touches them must run on the main
     * thread.
     */
    private final MutableLiveData<VideoDataObject> openedVideo = new MutableLiveData<>();
    private final MutableLiveData<CategoryData> category = new MutableLiveData<>();
    private final MutableLiveData<Video> nextEpisode = new MutableLiveData<>();
    private final MutableLiveData<ResizeMode> resizeMode = new MutableLiveData<>();
    /**
     * These start at false, not null, so getValue before setPlaying still gives a value.
     */
    private final MutableLiveData<Boolean> playingAds = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> playingContent = new MutableLiveData<>(false);
    private final MutableLiveData<List<String>> audioLanguages = new MutableLiveData<>();
    private final MutableLiveData<List<String>> subtitleLocales = new MutableLiveData<>();
    /**
     * Recomputed only when audioLanguages gets a value, and it then reads both lists. A change to
     * subtitleLocales alone does not trigger it, and as a mapped LiveData it only emits while
     * observed.
     */
    private final LiveData<Boolean> languageChoices =
            Transformations.map(audioLanguages, languages -> hasLanguageChoices());

    private PlayerState playerState = PlayerState.NORMAL;
    private VideoDataObject videoDataObject;
    private Play play;
    private User user;
    private boolean shouldShowAds;
    private long position;
    private long duration;
    private boolean dynamic;
    private boolean contentEnded;
    private long creditlessDuration;
    private long lastBackgroundTimeMs;
    /**
     * -1 means no override. Zero and above are positions in milliseconds, so 0 is a valid
     * override.
     */
    private long overrideLivePositionMs = -1;
    private String selectedAudioLanguage;
    private Video recommendedClip;
    private Pair<Video, Category> recommendedWatchNext;

    public MutableLiveData<VideoDataObject> getOpenedVideoLiveData() {
        return openedVideo;
    }

    public MutableLiveData<CategoryData> getCategory() {
        return category;
    }

    public MutableLiveData<Video> getNextEpisode() {
        return nextEpisode;
    }

    public MutableLiveData<ResizeMode> getResizeMode() {
        return resizeMode;
    }

    public boolean isResizeModeZoomed() {
        ResizeMode mode = resizeMode.getValue();
        // false until a ResizeMode has been set.
        return mode != null && mode.isResizeModeZoomed();
    }

    public MutableLiveData<Boolean> isPlayingAds() {
        return playingAds;
    }

    public MutableLiveData<Boolean> isPlayingContent() {
        return playingContent;
    }

    public void setPlaying(boolean content, boolean ads) {
        // Main thread only. Observers of playingContent are notified before playingAds holds its
        // new value.
        playingContent.setValue(content);
        playingAds.setValue(ads);
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    public VideoDataObject getVideoDataObject() {
        return videoDataObject;
    }

    public void setVideoDataObject(VideoDataObject videoDataObject) {
        this.videoDataObject = videoDataObject;
    }

    /** The opened video: the one of the last video data the controller fetched. */
    public Video getVideo() {
        // null before the first video data is set and again after reset.
        return videoDataObject != null ? videoDataObject.getVideo() : null;
    }

    public boolean hasRelatedCameras() {
        Video video = getVideo();
        // false when no video is open.
        return video != null && video.hasRelatedCameras();
    }

    public Play getPlay() {
        return play;
    }

    public void setPlay(Play play) {
        this.play = play;
    }

    public StreamRule getStreamRule() {
        // null until setPlay, and again after reset.
        return play != null ? play.getStreamRule() : null;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean shouldShowAds() {
        return shouldShowAds;
    }

    public void setShouldShowAds(boolean shouldShowAds) {
        this.shouldShowAds = shouldShowAds;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public boolean isContentEnded() {
        return contentEnded;
    }

    public void setContentEnded(boolean contentEnded) {
        this.contentEnded = contentEnded;
    }

    public long getCreditlessDuration() {
        return creditlessDuration;
    }

    public void setCreditlessDuration(long creditlessDuration) {
        this.creditlessDuration = creditlessDuration;
    }

    public long getLastBackgroundTimeMs() {
        return lastBackgroundTimeMs;
    }

    public void setLastBackgroundTimeMs(long lastBackgroundTimeMs) {
        this.lastBackgroundTimeMs = lastBackgroundTimeMs;
    }

    /** A live position to start from instead of the live edge, as saved with the activity's state. */
    public boolean isOverrideLivePositionMs() {
        return overrideLivePositionMs >= 0;
    }

    public long getOverrideLivePositionMs() {
        return overrideLivePositionMs;
    }

    public void setOverrideLivePositionMs(long overrideLivePositionMs) {
        this.overrideLivePositionMs = overrideLivePositionMs;
    }

    public void setLanguageData(List<String> audioLanguages, String selectedAudioLanguage,
                                List<String> subtitleLocales) {
        // subtitleLocales is set before audioLanguages because setting audioLanguages fires
        // languageChoices, which reads both lists; in the other order it would see the old
        // subtitles. selectedAudioLanguage is a plain field and fires nothing.
        this.selectedAudioLanguage = selectedAudioLanguage;
        this.subtitleLocales.setValue(subtitleLocales);
        this.audioLanguages.setValue(audioLanguages);
    }

    public List<String> getAudioLanguages() {
        return audioLanguages.getValue();
    }

    public String getSelectedAudioLanguage() {
        return selectedAudioLanguage;
    }

    public List<String> getSubtitleLocales() {
        return subtitleLocales.getValue();
    }

    public boolean hasLanguageChoices() {
        // Example: audio [fi] with no subtitles gives false; audio [fi, sv], or any subtitle at
        // all, gives true.
        return PlayerUtilKt.hasLanguageChoices(getAudioLanguages(), getSubtitleLocales());
    }

    public LiveData<Boolean> hasLanguageChoicesLiveData() {
        return languageChoices;
    }

    public Video getRecommendedClip() {
        return recommendedClip;
    }

    public void setRecommendedClip(Video recommendedClip) {
        this.recommendedClip = recommendedClip;
    }

    public void setRecommendedWatchNext(Pair<Video, Category> recommendedWatchNext) {
        this.recommendedWatchNext = recommendedWatchNext;
    }

    public Video getRecommendedWatchNextVideo() {
        // null when no watch-next pair is set; the same holds for the category below.
        return recommendedWatchNext != null ? recommendedWatchNext.first : null;
    }

    public Category getRecommendedWatchNextCategory() {
        return recommendedWatchNext != null ? recommendedWatchNext.second : null;
    }

    /** Forgets the last video's state before another is opened. */
    public void reset() {
        // Clears only per-video values. user, shouldShowAds, playerState, the language data,
        // lastBackgroundTimeMs, overrideLivePositionMs and the other LiveData keep theirs.
        videoDataObject = null;
        play = null;
        position = 0;
        duration = 0;
        dynamic = false;
        contentEnded = false;
        creditlessDuration = 0;
        recommendedClip = null;
        recommendedWatchNext = null;
        // The only LiveData cleared here, so reset needs the main thread; observers of nextEpisode
        // see null.
        nextEpisode.setValue(null);
    }
}
