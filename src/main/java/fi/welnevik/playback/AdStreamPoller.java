/*
 * Follows a stream of player events to track the playback position and, after a seek has finished
 * buffering, schedules a one-shot timer that emits EXTEND_SESSION on its own events() subject a
 * few seconds before the timestamp of the last handled AdStreamEvent. listenForEvents must run
 * first, because it creates the subscription containers that createTimer and tearDownPoller use. A
 * seek is handled in three steps: SEEK_REQUESTED sets a flag, the next PLAYER_BUFFERING_COMPLETED
 * turns it into updateTimerAfterSeek, and the next positive PLAYHEAD_CHANGED computes the delay.
 * Event handling and timer callbacks are both observed on the Android main thread.
 */
package fi.welnevik.playback;

import android.util.Log;

import fi.welnevik.Application;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class AdStreamPoller {
    private final String TAG = AdStreamPoller.class.getCanonicalName();
    private long elapsedTime;
    private int pollInterval;
    /**
     * Seconds by which the timer fires early; the same amount is added to the emitted value and to
     * lastFired, so a 40-second delay fires after 35.
     */
    private long timerSafetyOffset = 5;

    /**
     * A PublishSubject does not replay, so subscribers of events() only get events emitted after
     * they subscribe.
     */
    private PublishSubject<PlaybackEvent> events = PublishSubject.create();
    private CompositeSubscription subscriptions;
    private CompositeSubscription timerSubscriptions;
    /**
     * The single pending timer; createTimer cancels it before scheduling a new one.
     */
    private Subscription sessionExtensionSubscription;

    private AdStreamEvent lastHandledEvent;
    /**
     * Whole seconds left to the end of the content, e.g. duration 90500 ms and position 30000 ms
     * give 60 after integer division.
     */
    private long positionOffset;
    private boolean updateTimerAfterSeek = false;
    private boolean seekRequested = false;
    private DateTime lastFired;

    private void startPolling() {
    }

    /**
     * Returns -1 when there is no handled event or its timestamp has passed. Otherwise it shifts
     * now by the server time delta, takes the whole seconds from there to the event timestamp and
     * adds positionOffset; an event 100 seconds ahead with a delta of 0 and an offset of 60 gives
     * 160.
     */
    private long calculateAdBreakPositionAfterSeek() {
        if (lastHandledEvent == null || !lastHandledEvent.timestamp.isAfterNow()) {
            return -1;
        }

        DateTime timestamp =  DateTime.now().plusSeconds((int) lastHandledEvent.getServerTimeDelta());
        return (new Duration(timestamp, lastHandledEvent.timestamp).getStandardSeconds()) + positionOffset;
    }

    private void createTimer(long time) {
        if (sessionExtensionSubscription != null) {
            Log.d(TAG, "Unsubscribe timer extension");
            sessionExtensionSubscription.unsubscribe();
        }

        Log.d(TAG, "Creating timer to fire in " + (time - timerSafetyOffset) + " seconds.");
        // The timer is kept both in the field, so it can be replaced, and in timerSubscriptions,
        // so tearDownPoller also cancels it.
        Subscription subscription = sessionExtensionSubscription = Observable.timer(time - timerSafetyOffset, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            Log.d(TAG, "Fire EXTEND_SESSION with " + (elapsedTime + timerSafetyOffset));
            lastFired = DateTime.now().plusSeconds((int) timerSafetyOffset);
            // The only caller reaches here after calculateAdBreakPositionAfterSeek returned a
            // positive value, which requires lastHandledEvent to be non-null.
            lastHandledEvent.handled = true;
            events.onNext(
                    new PlaybackEvent<>(
                            PlaybackEvent.EventType.EXTEND_SESSION,
                            (elapsedTime + timerSafetyOffset)));
        }, throwable -> Log.d(TAG, "Timer failed"));
        timerSubscriptions.add(subscription);
    }

    /**
     * An unsubscribed CompositeSubscription immediately unsubscribes anything added later, so
     * listenForEvents must be called again to resume.
     */
    private void tearDownPoller() {
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            Log.d(TAG, "UNSUBSCRIBE FROM SUBSCRIPTIONS");
            subscriptions.unsubscribe();
            timerSubscriptions.unsubscribe();
        }
    }

    public Observable<PlaybackEvent> events() {
        return events;
    }

    /**
     * Replaces any earlier subscription to a playback stream with one to the given stream.
     */
    public void listenForEvents(Observable<PlaybackEvent> playbackEvents) {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        pollInterval = 30;
        subscriptions = new CompositeSubscription();
        timerSubscriptions = new CompositeSubscription();

        Observable<PlaybackEvent> eventObservable = playbackEvents;
        subscriptions.add(eventObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (PlaybackEvent event) -> {
                            // Exceptions such as a failed cast of the event value are logged here
                            // instead of reaching onError, which would end the subscription.
                            try {
                                switch (event.getType()) {
                                    case PLAYHEAD_CHANGED:
                                        PlaybackEventPlayheadObject eventValue = (PlaybackEventPlayheadObject)event.getValue();
                                        // Non-positive positions are ignored so they never
                                        // overwrite the last known position.
                                        if (eventValue != null
                                                && eventValue.getElapsedPosition() > 0) {
                                            elapsedTime = eventValue.getElapsedPosition();
                                            positionOffset = (eventValue.getDurationInMillis() - eventValue.getPositionInMillis()) / 1000;

                                            Log.d(TAG, "Updating elapsedTime "
                                                    + elapsedTime
                                                    + " and calculated offset "
                                                    + positionOffset);

                                            // Only the first playhead update after a completed
                                            // seek recalculates the timer.
                                            if (updateTimerAfterSeek) {
                                                updateTimerAfterSeek = false;
                                                long time = calculateAdBreakPositionAfterSeek();
                                                // A result of -1 means there is no future event, so
                                                // no timer is scheduled.
                                                if (time > 0) {
                                                    createTimer(time);
                                                }
                                            }
                                        }
                                        break;
                                    case SEEK_REQUESTED:
                                        seekRequested = true;
                                        break;
                                    case PLAYER_BUFFERING_COMPLETED:
                                        // Buffering that finishes without a preceding seek request
                                        // leaves the timer state unchanged.
                                        if (seekRequested) {
                                            seekRequested = false;
                                            updateTimerAfterSeek = true;
                                        }
                                        break;
                                    case PLAYER_VIDEO_OPENED:
                                        PlaybackEventStartObject start = (PlaybackEventStartObject) event.getValue();
                                        if (start.getVideo().isStreamingLive() || start.getVideo().isLive()) {
                                            Log.d(TAG, "START POLLING");
                                            startPolling();
                                        }
                                        break;
                                    case FINISH_PLAYBACK_REQUESTED:
                                        tearDownPoller();
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                Log.d(TAG, Log.getStackTraceString(e));
                            }
                        },
                        error -> Log.e(Application.appName, Log.getStackTraceString(error))
                )
        );
    }
}
