package fi.welnevik.playback;

import java.util.List;

import fi.welnevik.domain.Category;
import fi.welnevik.domain.Video;

/** The videos a quick-switch list offers, with the category they come from and the progress (0..1)
 *  of the seek bar when the list was asked for. */
public class PlaybackEventQuickSwitchObject {

    private final List<Video> videos;
    private final Category category;
    private final float currentProgress;

    public PlaybackEventQuickSwitchObject(List<Video> videos) {
        this(videos, null, 0f);
    }

    public PlaybackEventQuickSwitchObject(List<Video> videos, Category category, float currentProgress) {
        this.videos = videos;
        this.category = category;
        this.currentProgress = currentProgress;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public Category getCategory() {
        return category;
    }

    public float getCurrentProgress() {
        return currentProgress;
    }
}
