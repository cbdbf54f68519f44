/*
 * Turns ExoPlayer video analytics callbacks into QoS PlaybackEvents on the event subject inherited
 * from FirstFrameAnalyticsListener. Every override also forwards its callback to the debug logger,
 * but only when one was supplied. Decoder enable and disable reach the logger alone and never the
 * event stream.
 */
package fi.welnevik.playback;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

import fi.welnevik.util.VideoSize;

import rx.subjects.PublishSubject;

class DrmAnalyticsListener extends FirstFrameAnalyticsListener {

    public DrmAnalyticsListener(@Nullable ExoPlayerEventLogger logger,
                                PublishSubject<PlaybackEvent> events) {
        // The logger may be null, so every callback below checks debugEventLogger before using it.
        super(logger, events);
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // The count is pushed as-is, so subscribers get the count for this callback rather than a
        // running total.
        playbackEvents.onNext(new PlaybackEvent<>(
                PlaybackEvent.EventType.PLAYER_QOS_DROP_FRAME_COUNT, droppedFrames));
        if (debugEventLogger != null) {
            debugEventLogger.onDroppedFrames(droppedFrames, elapsedMs);
        }
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName,
                                          long initializationDurationMs) {
        // Only the duration goes to the stream; the decoder name and real time go only to the
        // logger.
        playbackEvents.onNext(new PlaybackEvent<>(
                PlaybackEvent.EventType.PLAYER_QOS_INIT_TIME, initializationDurationMs));
        if (debugEventLogger != null) {
            debugEventLogger.onVideoDecoderInitialized(decoderName,
                    eventTime.realtimeMs, initializationDurationMs);
        }
    }

    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters counters) {
        if (debugEventLogger != null) {
            debugEventLogger.onVideoDisabled(counters);
        }
    }

    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters counters) {
        if (debugEventLogger != null) {
            debugEventLogger.onVideoEnabled(counters);
        }
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format) {
        // The bitrate event is emitted before the frame-rate event, and both values are passed
        // through unchanged, so unknown values keep ExoPlayer's no-value marker.
        playbackEvents.onNext(new PlaybackEvent<>(
                PlaybackEvent.EventType.PLAYER_QOS_BITRATE, format.bitrate));
        playbackEvents.onNext(new PlaybackEvent<>(
                PlaybackEvent.EventType.PLAYER_QOS_FPS, format.frameRate));
        if (debugEventLogger != null) {
            debugEventLogger.onVideoInputFormatChanged(format);
        }
    }

    @Override
    public void onVideoSizeChanged(
            EventTime eventTime, int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
        // Only width and height reach subscribers; rotation and pixel ratio go only to the logger.
        VideoSize videoSize = new VideoSize(width, height);
        playbackEvents.onNext(new PlaybackEvent<>(
                PlaybackEvent.EventType.PLAYER_QOS_VIDEO_SIZE, videoSize));
        if (debugEventLogger != null) {
            debugEventLogger.onVideoSizeChanged(
                    width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }
}
