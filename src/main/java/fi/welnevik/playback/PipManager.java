/*
 * Keeps a player activity's picture-in-picture window in step with playback. It tells whether the
 * device and the app's setting allow PiP, rebuilds the PiP params whenever the play state or video
 * size changes, and turns taps on the PiP action into pause or resume events. The fields playing,
 * canSeek and aspectRatio are the state that buildParams reads on each entry and each update. A
 * static list of weakly held players lets a new player finish the others still in PiP. Each
 * registerPipReceiver wants a matching unregisterPipReceiver before the activity goes away.
 */
package fi.welnevik.playback;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Process;
import android.util.Rational;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import fi.welnevik.R;
import fi.welnevik.util.VideoSize;
import rx.subjects.PublishSubject;

/**
 * Picture-in-picture for a player activity: whether it may enter PiP, the PiP window's aspect ratio
 * and its play/pause action, whose taps come back as pause and resume requests on the player's
 * event stream. One player at a time stays in PiP: a new one finishes the others.
 */
public class PipManager {

    /**
     * Broadcast action of the PiP play/pause button. The intent is limited to this package and the
     * receiver is registered as not exported, so only this app's broadcasts reach it.
     */
    private static final String ACTION_PIP_CONTROL = "fi.welnevik.action.PIP_CONTROL";
    /**
     * Boolean extra: true asks to resume, false to pause.
     */
    private static final String EXTRA_PLAY = "play";
    /**
     * Bounds the ratio between 1:2.39 and 2.39:1, the range Android accepts for a PiP window;
     * updateAspectRatio clamps to these.
     */
    private static final Rational MIN_ASPECT_RATIO = new Rational(100, 239);
    private static final Rational MAX_ASPECT_RATIO = new Rational(239, 100);

    /**
     * Every PipManager's activity, weakly held so that a destroyed player can be collected. It is
     * static and shared by all instances, so each access locks on it. Entries leave only when
     * finishOtherPipPlayers finds them cleared, finishing or in PiP.
     */
    private static final List<WeakReference<Activity>> players = new ArrayList<>();

    private final Activity activity;
    /**
     * Only gates enterPictureInPictureMode; params updates still go out while this is false.
     */
    private boolean enabled = true;
    /**
     * playing and canSeek pick the action that buildParams adds; aspectRatio stays null until a
     * valid video size arrives.
     */
    private boolean playing;
    private boolean canSeek;
    private Rational aspectRatio;
    private BroadcastReceiver receiver;

    public PipManager(Activity activity) {
        this.activity = activity;
        synchronized (players) {
            players.add(new WeakReference<>(activity));
        }
    }

    /**
     * The PiP classes used here (PictureInPictureParams, RemoteAction) start at API 26, so older
     * devices count as unsupported even if they report the feature.
     */
    public static boolean isPipSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    /** Supported by the device and allowed for this app in the system settings. */
    public static boolean isPipEnabled(Context context) {
        if (!isPipSupported(context)) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Without the app-ops service the setting can't be read, so PiP counts as allowed.
        if (appOps == null) {
            return true;
        }
        // unsafeCheckOpNoThrow takes over from checkOpNoThrow, which is deprecated from API 29;
        // both report the mode rather than throwing.
        int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                        Process.myUid(), context.getPackageName())
                : appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                        Process.myUid(), context.getPackageName());
        // Any other mode, such as MODE_IGNORED after the user turns PiP off for the app, means
        // disabled.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Finishes the other players still in picture-in-picture. */
    public void finishOtherPipPlayers() {
        synchronized (players) {
            // Iterates over a copy so that entries can be removed from players mid-loop without a
            // ConcurrentModificationException.
            for (WeakReference<Activity> reference : new ArrayList<>(players)) {
                Activity other = reference.get();
                // Cleared or finishing references are dropped on the way.
                if (other == null || other.isFinishing()) {
                    players.remove(reference);
                } else if (other != activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        && other.isInPictureInPictureMode()) {
                    other.finish();
                    players.remove(reference);
                }
            }
        }
    }

    /** Enters PiP when it is enabled; true when the activity is now in PiP. */
    public boolean enterPictureInPictureMode() {
        // isPipSupported is checked here because enabled can be true on a device without PiP.
        if (!enabled || !isPipSupported(activity)) {
            return false;
        }
        // Builds fresh params so the window opens with the current ratio and action.
        return activity.enterPictureInPictureMode(buildParams());
    }

    /** The PiP action shows pause while playing and play while paused; a stream that can't seek has none. */
    public void updatePipIcon(boolean playing, boolean canSeek) {
        this.playing = playing;
        this.canSeek = canSeek;
        // Pushes the params at once so an open PiP window swaps its button; the same params also
        // apply on a later entry.
        updateParams();
    }

    public void updateAspectRatio(VideoSize videoSize) {
        // A size of zero or below gives no ratio, so it leaves the last ratio in place.
        if (videoSize == null || videoSize.getWidth() <= 0 || videoSize.getHeight() <= 0) {
            return;
        }
        Rational ratio = new Rational(videoSize.getWidth(), videoSize.getHeight());
        // Example: a 3840x1080 video gives 3.56, above 2.39, so 239/100 is used; 1920x1080 gives
        // 1.78 and is kept.
        if (ratio.compareTo(MIN_ASPECT_RATIO) < 0) {
            ratio = MIN_ASPECT_RATIO;
        } else if (ratio.compareTo(MAX_ASPECT_RATIO) > 0) {
            ratio = MAX_ASPECT_RATIO;
        }
        aspectRatio = ratio;
        updateParams();
    }

    /** While in PiP, a tap on its action requests pause or resume on the given event stream. */
    public void registerPipReceiver(PublishSubject<PlaybackEvent> events) {
        // Drops a receiver left from an earlier call so that one tap never emits twice.
        unregisterPipReceiver();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as false, that is, a pause request.
                boolean play = intent.getBooleanExtra(EXTRA_PLAY, false);
                events.onNext(new PlaybackEvent<>(play
                        ? PlaybackEvent.EventType.VIDEO_PLAYBACK_RESUME_REQUESTED
                        : PlaybackEvent.EventType.VIDEO_PLAYBACK_PAUSE_REQUESTED));
            }
        };
        ContextCompat.registerReceiver(activity, receiver, new IntentFilter(ACTION_PIP_CONTROL),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregisterPipReceiver() {
        // Calling this before registering, or a second time, does nothing.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void updateParams() {
        // setPictureInPictureParams and the classes buildParams uses exist only from API 26.
        if (isPipSupported(activity)) {
            activity.setPictureInPictureParams(buildParams());
        }
    }

    private PictureInPictureParams buildParams() {
        List<RemoteAction> actions = new ArrayList<>();
        // A stream that can't seek gets an empty action list, so the window shows no play/pause
        // button.
        if (canSeek) {
            // The extra holds the opposite of the current state: while playing, a tap sends
            // play=false, which the receiver turns into a pause request.
            Intent intent = new Intent(ACTION_PIP_CONTROL).setPackage(activity.getPackageName())
                    .putExtra(EXTRA_PLAY, !playing);
            // Different request codes keep the play and pause PendingIntents apart.
            // FLAG_UPDATE_CURRENT refreshes the extra of one that already exists, and
            // FLAG_IMMUTABLE is required for PendingIntents from API 31.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, playing ? 1 : 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String title = activity.getString(playing ? R.string.pip_pause : R.string.pip_play);
            actions.add(new RemoteAction(Icon.createWithResource(activity, playing
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play),
                    title, title, pendingIntent));
        }
        return new PictureInPictureParams.Builder()
                .setAspectRatio(aspectRatio)
                .setActions(actions)
                .build();
    }
}
