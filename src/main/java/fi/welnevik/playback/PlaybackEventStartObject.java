package fi.welnevik.playback;

import fi.welnevik.domain.Video;

/** What PLAYER_VIDEO_OPENED carries: the opened video and its duration in milliseconds. */
public class PlaybackEventStartObject {

    private final Video video;
    private final long durationInMillis;

    public PlaybackEventStartObject(Video video, long durationInMillis) {
        this.video = video;
        this.durationInMillis = durationInMillis;
    }

    public Video getVideo() {
        return video;
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }
}
