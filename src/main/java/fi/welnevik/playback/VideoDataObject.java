/*
 * Holds the settings for starting one playback: the video and play data, analytics data, the
 * default stream and its type, and flags for muting, seeking, starting from the beginning, the
 * fallback stream and a live offset override.
 */
package fi.welnevik.playback;

import androidx.annotation.NonNull;

import fi.welnevik.domain.AdobeAnalytics;
import fi.welnevik.domain.Play;
import fi.welnevik.domain.Stream;
import fi.welnevik.domain.Video;

public class VideoDataObject {
    public static final long LIVE_OFFSET_NOT_SET = -1L;

    // start seeked to beginning
    private boolean startFromBeginning;
    private boolean useFallbackStream;
    /**
     * The default of -1 means no override; isOverrideLiveOffset treats any value above -1, zero
     * included, as set.
     */
    private long overrideLiveOffsetMs = LIVE_OFFSET_NOT_SET;
    private Play play;
    private Video video;
    private AdobeAnalytics adobeAnalyticsData;
    /**
     * Public as well as settable, so these two can be changed without the setters.
     */
    public Stream defaultStream;
    public Play.StreamType defaultStreamType;

    // start muted
    private boolean startMuted;
    // seeking allowed
    private boolean canSeek;

    public boolean canSeek() {
        // The DAI stream type disables seeking whatever the flag says.
        return canSeek && defaultStreamType != Play.StreamType.DAI;
    }

    public AdobeAnalytics getAdobeAnalyticsData() {
        return adobeAnalyticsData;
    }

    public Stream getDefaultStream() {
        return defaultStream;
    }

    public Play.StreamType getDefaultStreamType() {
        return defaultStreamType;
    }

    public long getOverrideLiveOffsetMs() {
        return overrideLiveOffsetMs;
    }

    public Play getPlay() {
        return play;
    }

    @NonNull
    public String getStreamProtocol() {
        // Needs a video set first. It asks the video for the protocol of either the fallback or
        // the regular stream, according to useFallbackStream.
        return video.getStreamProtocol(useFallbackStream);
    }

    public Video getVideo() {
        return video;
    }

    public boolean isOverrideLiveOffset() {
        return overrideLiveOffsetMs > -1;
    }

    public boolean isStartFromBeginning() {
        return startFromBeginning;
    }

    public boolean isStartMuted() {
        return startMuted;
    }

    public boolean isUseFallbackStream() {
        return useFallbackStream;
    }

    public void setAdobeAnalyticsData(AdobeAnalytics adobeAnalyticsData) {
        this.adobeAnalyticsData = adobeAnalyticsData;
    }

    public void setCanSeek(boolean canSeek) {
        this.canSeek = canSeek;
    }

    public void setDefaultStream(Stream defaultStream) {
        this.defaultStream = defaultStream;
    }

    public void setDefaultStreamType(Play.StreamType streamType) {
        this.defaultStreamType = streamType;
    }

    public void setOverrideLiveOffsetMs(long overrideLiveOffsetMs) {
        this.overrideLiveOffsetMs = overrideLiveOffsetMs;
    }

    public void setPlay(Play play) {
        this.play = play;
    }

    public void setStartFromBeginning(boolean startFromBeginning) {
        this.startFromBeginning = startFromBeginning;
    }

    public void setStartMuted(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public void setUseFallbackStream(boolean useFallbackStream) {
        this.useFallbackStream = useFallbackStream;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    @Override
    public String toString() {
        // The canSeek flag is not included.
        return "VideoDataObject{" +
                "video=" + video +
                ", play=" + play +
                ", adobeAnalyticsData=" + adobeAnalyticsData +
                ", defaultStream=" + defaultStream +
                ", defaultStreamType=" + defaultStreamType +
                ", startMuted=" + startMuted +
                ", startFromBeginning=" + startFromBeginning +
                ", useFallbackStream=" + useFallbackStream +
                ", overrideLiveOffsetMs=" + overrideLiveOffsetMs +
                '}';
    }
}
