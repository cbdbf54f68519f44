/*
 * Turns the player's first-rendered-frame callback into a playback event on the shared subject. It
 * emits one event per callback for whichever player it is attached to.
 */
package fi.welnevik.playback;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import rx.subjects.PublishSubject;

/** Reports the first rendered frame of a player (content or ad) as RENDERED_FIRST_FRAME. */
class FirstFrameAnalyticsListener implements AnalyticsListener {

    @Nullable protected final ExoPlayerEventLogger debugEventLogger;
    protected final PublishSubject<PlaybackEvent> playbackEvents;

    FirstFrameAnalyticsListener(@Nullable ExoPlayerEventLogger debugEventLogger,
                                PublishSubject<PlaybackEvent> playbackEvents) {
        this.debugEventLogger = debugEventLogger;
        this.playbackEvents = playbackEvents;
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        // The event carries no payload; the render time and output are dropped, so subscribers
        // learn only that a frame appeared.
        playbackEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.RENDERED_FIRST_FRAME));
    }
}
