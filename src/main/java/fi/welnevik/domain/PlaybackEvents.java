/*
 * Event record for watch progress, annotated for Parceler so PlaybackEvents$$Parcelable can move
 * it through a Parcel. The factory fills in a video-watched event with the asset id, category id
 * and progress value. It also adds a timestamp string formatted from the current time and a fixed
 * site value.
 */
package fi.welnevik.domain;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.parceler.Parcel;

@Parcel
public class PlaybackEvents {

    public static final String EVENT_TYPE_VIDEO_WATCHED = "video_watched";

    public String site;

    public long assetId;

    public int progress;

    public String eventType;

    public long categoryId;

    public String timestamp;


    /**
     * The percentage argument is stored in progress exactly as passed; no range check is applied.
     */
    public static PlaybackEvents createVideoWatchedProgress(long videoId, long categoryId, int percentage) {
        PlaybackEvents playbackEvents = new PlaybackEvents();
        playbackEvents.eventType = EVENT_TYPE_VIDEO_WATCHED;
        playbackEvents.assetId = videoId;
        playbackEvents.categoryId = categoryId;
        playbackEvents.progress = percentage;
        playbackEvents.timestamp = DateTimeFormat.forPattern("").print(DateTime.now());
        playbackEvents.site = "katsomo";

        return playbackEvents;
    }
}
