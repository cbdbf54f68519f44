/*
 * init blocks its caller while SessionLive.create answers on another thread, using a latch and a
 * lock shared with the callback. On success, init attaches the DaiPlayerListener so that playhead
 * ticks reach onPlayhead, and registers an Observer. The Observer posts ad break and advert
 * callbacks to the main thread, where adIndex, adCount and currentAdvert change. release undoes
 * attach and shuts the session down.
 */
package velnodex;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.velnodex.admanagement.AdBreak;
import com.velnodex.admanagement.Advert;
import com.velnodex.admanagement.AnalyticEventObserver;
import com.velnodex.admanagement.Session;
import com.velnodex.admanagement.SessionLive;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ads.YospaceAd;

/**
 * One DAI (server-side ad insertion) session of a live stream over the velnodex SDK: init opens the session and
 * gives the URL to play; the session's ad breaks and adverts reach the listener on the main thread.
 */
public class VelnodexManager {
    private static final String TAG = "VelnodexManager";
    /**
     * Used for both the connect and read timeouts of the session, and, plus one second, for init's
     * wait.
     */
    private static final int SESSION_TIMEOUT_MS = 15000;

    /** What the player hears of the DAI session. */
    public interface VelnodexListener {
        void onVelnodexInitialisedForVideo();

        void onVelnodexInitFailed(int errorCode);

        /** The session lost the stream's ad markers: the broadcaster's own ads play, not replaced ones. */
        void onVelnodexBroadcastAds();

        void onVelnodexAdBreakStart(int adCount);

        void onVelnodexAdBreakEnd();

        void onVelnodexAdStart(YospaceAd ad, int indexInBreak, int adCount);

        void onVelnodexAdRemainingTimeUpdate(int wholeSeconds);

        void onVelnodexAdEnd();

        void onVelnodexRequestBackupDrmKey();
    }

    private final VelnodexListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable private Session session;
    @Nullable private DaiPlayerListener playerListener;
    /**
     * 1-based position of the current advert in its break. onBreakStart resets it to 0.
     */
    private int adIndex;
    private int adCount;
    @Nullable private Advert currentAdvert;
    private long advertStartPlayheadMs;
    /**
     * -1 can never equal a real value, because remaining seconds are never negative, so the first
     * tick after an advert starts always reports.
     */
    private int lastRemainingSeconds = -1;

    public VelnodexManager(VelnodexListener listener) {
        this.listener = listener;
    }

    /**
     * Opens a live session for the stream and waits for its answer. Returns the session's playback URL, or the
     * stream URL itself (with onVelnodexInitFailed) when the session could not be opened.
     */
    public String init(DaiPlayerListener daiPlayerListener, String streamUrl) {
        Session.SessionProperties properties = new Session.SessionProperties();
        properties.proxyHost = "";
        properties.analyticsEnabled = true;
        properties.timeoutMs = SESSION_TIMEOUT_MS;
        properties.readTimeoutMs = SESSION_TIMEOUT_MS;
        // One-element arrays let the callback lambda write the answer. result also serves as the
        // lock shared with the callback.
        final Session[] result = new Session[1];
        // Set once init stops waiting. A callback that arrives after that shuts its session down
        // instead of storing it.
        final boolean[] abandoned = new boolean[1];
        final CountDownLatch answered = new CountDownLatch(1);
        SessionLive.create(streamUrl, properties, event -> {
            Session late = null;
            synchronized (result) {
                if (abandoned[0]) {
                    late = (Session) event.payload;
                } else {
                    result[0] = (Session) event.payload;
                }
            }
            if (late != null) {
                late.shutdown();
            }
            // Counted down in both cases, so the latch is released by either kind of answer.
            answered.countDown();
        });
        try {
            // Waits up to 16000 ms. The boolean result is ignored, because a timeout leaves
            // result[0] null, which is handled below.
            answered.await(SESSION_TIMEOUT_MS + 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and goes on with whatever answer is stored.
            Thread.currentThread().interrupt();
        }
        Session opened;
        synchronized (result) {
            opened = result[0];
            // Read and marked under the same lock as the callback, so an answer either is stored
            // before this point or sees abandoned and shuts itself down. No answer is lost in
            // between.
            abandoned[0] = true;
        }
        if (opened == null || opened.sessionResult != Session.SessionResult.INITIALISED
                || opened.sessionUrl == null || opened.sessionUrl.isEmpty()) {
            // 0 when no answer came at all.
            int code = opened == null ? 0 : opened.resultCode;
            Log.w(TAG, "session failed: " + (opened == null ? "no answer" : opened.sessionResult));
            if (opened != null) {
                // A session that opened but cannot be used is shut down, not kept.
                opened.shutdown();
            }
            listener.onVelnodexInitFailed(code);
            // Returning the unchanged stream URL lets playback go on without a session.
            return streamUrl;
        }
        session = opened;
        playerListener = daiPlayerListener;
        opened.addAnalyticObserver(new Observer());
        daiPlayerListener.attach(opened, this::onPlayhead);
        listener.onVelnodexInitialisedForVideo();
        return opened.sessionUrl;
    }

    public void release() {
        if (playerListener != null) {
            playerListener.detach();
            playerListener = null;
        }
        if (session != null) {
            session.shutdown();
            session = null;
        }
        // adIndex and adCount are left as they are; the next onBreakStart sets them again.
        currentAdvert = null;
    }

    /** Counts down the playing advert in whole seconds, once per second that changes. */
    private void onPlayhead(long playheadMs) {
        Advert advert = currentAdvert;
        if (advert == null) {
            return;
        }
        // The duration is treated as milliseconds and the elapsed time is taken from the player's
        // playhead. Example: duration 15000, advert start 100000, playhead 105200 gives 9800 ms
        // left.
        long remainingMs = advert.getDuration() - (playheadMs - advertStartPlayheadMs);
        // Rounds up to whole seconds: 9800 becomes 10 and 500 becomes 1. A negative remainder such
        // as -1500 gives -501 / 1000 = 0, which max keeps at 0.
        int remainingSeconds = (int) Math.max(0, (remainingMs + 999) / 1000);
        if (remainingSeconds != lastRemainingSeconds) {
            lastRemainingSeconds = remainingSeconds;
            listener.onVelnodexAdRemainingTimeUpdate(remainingSeconds);
        }
    }

    /** The session's callbacks come from its own threads; the player hears them on the main thread. */
    private class Observer implements AnalyticEventObserver {
        @Override
        public void onEvent(String eventName) {
            Log.d(TAG, "tracking event " + eventName);
        }

        @Override
        public void onComplete() {
            mainHandler.post(() -> {
                // Clearing the advert stops onPlayhead from counting down after the advert ends.
                currentAdvert = null;
                listener.onVelnodexAdEnd();
            });
        }

        @Override
        public void onPause() {
            Log.d(TAG, "analytics update");
        }

        @Override
        public void onContentStart() {
            mainHandler.post(listener::onVelnodexBroadcastAds);
        }

        @Override
        public void onContentEnd() {
            mainHandler.post(() -> {
                currentAdvert = null;
                listener.onVelnodexAdBreakEnd();
            });
        }

        @Override
        public void onAdvertStart(Advert advert) {
            // The session is read on the callback's thread. The posted block checks that it is
            // still the current session, so adverts from a released or replaced session are
            // dropped.
            Session current = session;
            mainHandler.post(() -> {
                if (current == null || current != session) {
                    return;
                }
                currentAdvert = advert;
                // The start is the playhead at the moment the block runs on the main thread, or 0
                // without a player listener.
                advertStartPlayheadMs = playerListener == null ? 0 : playerListener.getPlayheadMs();
                lastRemainingSeconds = -1;
                // Incremented before reporting, so the first advert of a break is 1.
                adIndex++;
                listener.onVelnodexAdStart(new YospaceAd(advert, current), adIndex, adCount);
            });
        }

        @Override
        public void onBreakStart(AdBreak adBreak) {
            mainHandler.post(() -> {
                adIndex = 0;
                // A null break counts as 0 adverts.
                adCount = adBreak == null ? 0 : adBreak.adverts.size();
                listener.onVelnodexAdBreakStart(adCount);
            });
        }
    }
}
