/*
 * Plays a DASH trailer preview inside a view that stays hidden until playback is ready, reusing
 * one process-wide SimpleExoPlayer. SharedPlayerHolder must be initialized before loadTrailer does
 * anything. The holder creates the player lazily on the first getPlayer and tears it down on
 * release. loadTrailer fetches the video data off the main thread after a one-second delay, skips
 * DRM-protected videos and hands the result to startPlayback on the main thread, which takes the
 * shared player from whichever view held it last and attaches it to this one. Player callbacks
 * then drive visibility, the ended flag and the START/END notifications, and playback end or error
 * detaches the view again.
 */
package fi.welnevik.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import fi.welnevik.PreviewPlayerException;
import fi.welnevik.R;
import fi.welnevik.playback.ModifyToCenterTextOutput;
import fi.welnevik.playback.PlayerUtilKt;
import fi.welnevik.playback.PreviewPlayerStartupOptions;
import fi.welnevik.playback.VideoDataObject;

import common.DeviceUtils;
import common.ErrorReporter;
import common.PlayApi;
import common.ProgressBarStyleable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Player.EventListener listens Preview Player's state.
 */
public class PreviewPlayer extends ConstraintLayout implements Player.EventListener {
    private final static String TAG = "PreviewPlayer";

    /**
     * Only START and END are reported: START each time the player reaches READY, END when playback
     * ends or the player fails.
     */
    public enum PlayerState {
        START,
        END
    }

    /**
     * Listener for start and end events of the preview playback.
     */
    public interface PreviewPlayerListener {
        void onPlayerStateChanged2(@NonNull PlayerState playerState);
    }

    /**
     * Receives START/END; when null, state changes are not reported to anyone.
     */
    @Nullable
    private PreviewPlayerListener listener;

    /**
     * This view's handle to the shared player while it is attached. It is null before
     * startPlayback succeeds and after releasePlayer, and the getters and controls check it for
     * that reason.
     */
    @Nullable
    private SimpleExoPlayer player;

    /**
     * The view that last attached itself to the shared player; only touched on the main thread.
     */
    @Nullable
    private static WeakReference<PreviewPlayer> activeView;

    /**
     * Holds the single player shared by every PreviewPlayer. The initialized flag gates creation,
     * and owner records the name passed to the last initialize so that a release under another
     * name is ignored.
     */
    public static class SharedPlayerHolder {
        private static final Object lock = new Object();
        @Nullable
        private static volatile SimpleExoPlayer player = null;
        private static volatile boolean initialized = false;
        private static AtomicReference<String> owner = new AtomicReference<>(null);

        public static boolean isInitialized() {
            return initialized;
        }

        public static void initialize(@Nullable String forLogging) {
            Log.v(TAG, "Initialize for " + forLogging);
            initialized = true;
            owner.set(forLogging);
        }

        /**
         * Returns null until initialize has been called. Creation uses double-checked locking: the
         * volatile read skips the lock once the player exists, and the second check inside the
         * lock stops two threads from each building a player. Rechecking initialized inside the
         * lock means a release that has already cleared the flag is not undone by creating a fresh
         * player.
         */
        @Nullable
        public static SimpleExoPlayer getPlayer(@NonNull Context context) {
            if (!initialized) { return null; }
            if (player == null) {
                synchronized (lock) {
                    if (initialized && player == null) {
                        Log.v(TAG, "Create SimpleExoPlayer instance");
                        DefaultTrackSelector trackSelector = PlayerUtilKt.buildTrackSelector(context);
                        player = new SimpleExoPlayer.Builder(context)
                                .setTrackSelector(trackSelector)
                                .build();
                        // Use own implementation of TextOutput to place subtitles near the center of the screen
                        ModifyToCenterTextOutput subtitleModifier = new ModifyToCenterTextOutput();
                        player.addTextOutput(subtitleModifier);
                    }
                }
            }
            return player;
        }

        /**
         * A null name skips the owner check and always releases. A non-null name releases only
         * when it equals the name from the last initialize, so initialize("a") followed by
         * release("b") just logs. Clearing initialized first makes getPlayer return null from then
         * on, and the field is set to null under the lock before release so no later getPlayer
         * call gets the instance being released.
         */
        public static void release(@Nullable String forLogging) {
            if (forLogging != null && !forLogging.equals(owner.get())) {
                Log.d(TAG, "Not the owner of this PreviewPlayer: " + forLogging + ", current owner: "+ owner.get());
                return;
            }
            Log.v(TAG, "Release SimpleExoPlayer instance for " + forLogging);
            initialized = false;
            synchronized (lock) {
                SimpleExoPlayer current = player;
                player = null;
                if (current != null) {
                    try {
                        current.release();
                    } catch (Exception e) {
                        // A failing release is reported, and the holder still ends up cleared and
                        // uninitialized.
                        ErrorReporter.report(new PreviewPlayerException("Releasing Preview Player instance failed", e));
                    }
                }
            }
        }
    }

    @Nullable
    private Subscription subscription;
    /**
     * Set by loadTrailer for a positive id; nothing in this class clears it.
     */
    private boolean playRequested;

    /**
     * True after playback ended or failed; cleared again when the player goes idle, buffering or
     * ready.
     */
    private boolean ended;

    public PreviewPlayer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewPlayer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The TypedArray is recycled in finally so it is returned even if reading throws.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, ProgressBarStyleable.previewPlayerAttrs, defStyleAttr, 0);
        try {
            a.getBoolean(0, false);
        } finally {
            a.recycle();
        }

        // Stays hidden until the player reports READY, so no empty frame shows while the trailer
        // loads.
        setVisibility(GONE);
    }

    /**
     * Returns 0 ms when no player is attached or when reading the position throws.
     */
    public long getPlaybackPosition() {
        long currentMs = 0;
        SimpleExoPlayer localPlayer = player;
        if (localPlayer != null) {
            try {
                currentMs = localPlayer.getContentPosition();
            } catch (Exception e) {
                Log.e(TAG, "Get content position failed", e);
            }
        }
        return currentMs;
    }

    /**
     * Detaches this view from the shared player without releasing it: it cancels a pending fetch,
     * hides the view, unbinds the PlayerView and stops listening. With stopPlay the shared player
     * is also stopped and reset unless it is already idle. Without it the player is left as it is,
     * which is what happens when another view takes over or playback has already ended.
     */
    private void releasePlayer(boolean stopPlay) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        setVisibility(GONE);

        PlayerView playerView = findViewById(R.id.exo_player_view);
        if (playerView != null) {
            try {
                playerView.setPlayer(null);
            } catch (Exception e) {
                Log.e(TAG, "Detaching player view failed", e);
            }
        }
        SimpleExoPlayer localPlayer = this.player;
        // Clearing the field before stopping makes later pause, resume and volume calls on this
        // view no-ops.
        this.player = null;
        if (localPlayer != null) {
            localPlayer.removeListener(this);
            if (stopPlay) {
                try {
                    if (localPlayer.getPlaybackState() != Player.STATE_IDLE) {
                        localPlayer.stop(true);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Stopping player failed", e);
                }
            }
        }
    }

    public boolean isPlayRequested() {
        return playRequested;
    }

    /**
     * Filter predicate for loadTrailer: DRM-protected videos are dropped, so no playback starts
     * for them.
     */
    private static Boolean isNotDrmProtected(VideoDataObject vdo) {
        return !vdo.getVideo().isDrmProtected();
    }

    /**
     * Runs on the main thread from the fetch subscription. Any exception is reported and leaves
     * the view hidden.
     */
    private void startPlayback(PreviewPlayerStartupOptions startupOptions, VideoDataObject vdo) {
        try {
            Context context = getContext();
            player = SharedPlayerHolder.getPlayer(context);
            // The holder is not initialized or has been released, so there is nothing to play
            // with.
            if (player == null) { return; }
            PreviewPlayer previous = activeView != null ? activeView.get() : null;
            // Only one view can show the shared player. The previous view is detached without
            // stopping, since stop(true) below resets the player for this view anyway.
            if (previous != null && previous != this && previous.player != null) {
                previous.releasePlayer(false);
            }
            activeView = new WeakReference<>(this);
            // Clears any media and position left over from the previous trailer before the new
            // source is set.
            player.stop(true);

            PlayerView playerView = findViewById(R.id.exo_player_view);
            // The player layout is inflated into this view only on first use and reused
            // afterwards. Controls are disabled and subtitles start invisible.
            if (playerView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View trailerView = inflater.inflate(R.layout.trailer_player, this, true);
                playerView = trailerView.findViewById(R.id.exo_player_view);
                playerView.setUseController(false);
                SubtitleView subtitleView = playerView.getSubtitleView();
                if (subtitleView != null) {
                    PlayerUtilKt.applyDefaultCaptionStyle(subtitleView);
                    subtitleView.setVisibility(View.INVISIBLE);
                }
            }
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            // Missing options mean muted: the volume is 0 unless the options explicitly say not
            // muted.
            player.setVolume(startupOptions == null || startupOptions.getMuted() ? 0 : 1);
            // The listener is added before prepare so that the state callbacks for this trailer
            // reach this view.
            player.addListener(this);
            playerView.setPlayer(player);

            final StringBuilder userAgentId = new StringBuilder("WelneVikAndroid");
            // Gives "WelneVikAndroid", or "WelneVikAndroidTV" on TV devices, as the
            // application name in the user agent.
            if (DeviceUtils.isAndroidTv()) {
                userAgentId.append("TV");
            }
            final String userAgent = Util.getUserAgent(context, userAgentId.toString());
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent);
            MediaItem mediaItem = MediaItem.fromUri(vdo.getDefaultStream().url);
            DashMediaSource videoSource =
                    new DashMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(mediaItem);
            // Only DASH is handled, using the default stream URL. The true flag resets the
            // position, and a positive seek offset is applied afterwards: 30000 starts 30 s in,
            // while 0 or less starts at the beginning.
            player.setMediaSource(videoSource, true);
            player.prepare();
            if (startupOptions != null && startupOptions.getSeekPositionMs() > 0) {
                player.seekTo(startupOptions.getSeekPositionMs());
            }
            player.play();
            Log.v(TAG, "Start trailer playback");
        } catch (Exception e) {
            ErrorReporter.report(new PreviewPlayerException("Initializing Preview Player failed", e));
        }
    }

    private static void logFetchError(Throwable throwable) {
        Log.e(TAG, "Exception, fetch video", throwable);
    }

    /**
     * Does nothing unless the shared holder is initialized, and nothing for ids of 0 or less. Each
     * call cancels any fetch still pending, so with rapid calls only the last id plays, and the
     * one-second delaySubscription means a call quickly replaced by another never fetches at all.
     * The fetch runs on the io scheduler and its result is delivered on the main thread, where
     * startPlayback and the static activeView are used.
     */
    public void loadTrailer(long videoId, @Nullable PreviewPlayerStartupOptions startupOptions) {
        if (!SharedPlayerHolder.isInitialized()) { return; }

        if (videoId > 0) {
            playRequested = true;
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            subscription = PlayApi.getInstance().fetchVideoData(getContext(), videoId,
                    true, true, false)
                    .delaySubscription(1, TimeUnit.SECONDS)
                    .filter(PreviewPlayer::isNotDrmProtected)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(video -> startPlayback(startupOptions, video),
                        PreviewPlayer::logFetchError);
        }
    }

    /**
     * Returns 0 when no player is attached.
     */
    public float getVolume() {
        if (player == null) { return 0.0F; }
        return player.getVolume();
    }

    public void setVolume(float volume) {
        if (player == null) { return; }
        player.setVolume(volume);
    }

    public void pause() {
        if (player == null) {
            return;
        }
        try {
            player.pause();
        } catch (Exception e) {
            Log.e(TAG, "Pause failed", e);
        }
    }

    /**
     * Only resumes a paused player that is READY; while it is buffering, idle or ended the call
     * has no effect.
     */
    public void resume() {
        if (player == null) {
            return;
        }
        try {
            int playbackState = player.getPlaybackState();
            if (!player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                player.play();
            }
        } catch (Exception e) {
            Log.e(TAG, "Play failed", e);
        }
    }

    /**
     * Unlike the detach done on end or error, the public stop also halts and resets the shared
     * player.
     */
    public void stop() {
        releasePlayer(true);
    }

    public boolean isEnded() {
        return ended;
    }

    public void setPreviewPlayerListener(@Nullable PreviewPlayerListener previewPlayerListener) {
        this.listener = previewPlayerListener;
    }

    // EventListener implementation

    @Override
    public void onPlaybackStateChanged(int state) {
        // READY can arrive more than once, for example after rebuffering, so the listener may get
        // START repeatedly and the view is made visible each time.
        switch (state) {
            case Player.STATE_IDLE:
            case Player.STATE_BUFFERING:
                ended = false;
                break;
            case Player.STATE_READY:
                ended = false;
                setVisibility(VISIBLE);
                if (this.listener != null) {
                    this.listener.onPlayerStateChanged2(PlayerState.START);
                }
                break;
            // The listener is told END before the view is hidden and detached; the shared player
            // is left in its ended state.
            case Player.STATE_ENDED:
                ended = true;
                if (this.listener != null) {
                    this.listener.onPlayerStateChanged2(PlayerState.END);
                }
                releasePlayer(false);
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        ErrorReporter.report(new PreviewPlayerException("Preview Player onPlayerError", error));
        ended = true;
        if (this.listener != null) {
            this.listener.onPlayerStateChanged2(PlayerState.END);
        }
        releasePlayer(false);
        SharedPlayerHolder.release(null);
    }
}
