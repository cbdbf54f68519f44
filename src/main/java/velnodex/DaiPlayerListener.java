/*
 * setPlayer gives the player whose position is read, and attach gives the session and playhead
 * callback that receive events. While the player plays, playheadTick runs every 250 ms on the main
 * looper and pushes the position to both. Changes to isPlaying become START, RESUME or PAUSE;
 * buffering, the end of playback and errors become STALL or STOP. onMetadata assembles ad markers
 * from the stream. detach stops the tick and unregisters this object from the player.
 */
package velnodex;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.id3.BinaryFrame;
import com.velnodex.admanagement.PlaybackEventHandler.PlayerEvent;
import com.velnodex.admanagement.Session;
import com.velnodex.admanagement.TimedMetadata;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Hands the DAI session what the content player does: its playhead while it plays, its start, pauses, stalls and
 * stop, and the stream's ID3 (or emsg) ad markers.
 */
public class DaiPlayerListener implements Player.EventListener, MetadataOutput {
    private static final String TAG = "DaiPlayerListener";
    /**
     * Scheme of emsg boxes that carry the same four marker fields as comma-separated key=value
     * text. It is compared without regard to case.
     */
    private static final String ID3_EMSG_SCHEME = "urn:velnodex:a:id3:2016";
    /**
     * 250 ms gives four playhead updates per second.
     */
    private static final long PLAYHEAD_INTERVAL_MS = 250;

    /** Hears the playhead on each tick. */
    interface PlayheadCallback {
        void onPlayhead(long playheadMs);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable private SimpleExoPlayer player;
    @Nullable private Session session;
    @Nullable private PlayheadCallback playheadCallback;
    @Nullable private TimedMetadata lastMetadata;
    /**
     * True once START has been sent, until playback ends. It chooses RESUME over START and allows
     * PAUSE to be reported.
     */
    private boolean started;

    /**
     * Each tick schedules the next one. The chain stops only through removeCallbacks in detach or
     * onIsPlayingChanged.
     */
    private final Runnable playheadTick = new Runnable() {
        @Override
        public void run() {
            long playhead = getPlayheadMs();
            if (session != null) {
                session.updatePlayhead(playhead);
            }
            if (playheadCallback != null) {
                playheadCallback.onPlayhead(playhead);
            }
            handler.postDelayed(this, PLAYHEAD_INTERVAL_MS);
        }
    };

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    void attach(Session session, PlayheadCallback playheadCallback) {
        this.session = session;
        this.playheadCallback = playheadCallback;
    }

    /**
     * player and started are left as they are; only the session side and the tick are dropped.
     */
    void detach() {
        handler.removeCallbacks(playheadTick);
        if (player != null) {
            player.removeListener(this);
            player.removeMetadataOutput(this);
        }
        session = null;
        playheadCallback = null;
    }

    long getPlayheadMs() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Removes any pending tick first, so repeated "playing" callbacks never run two tick
        // chains at once.
        handler.removeCallbacks(playheadTick);
        if (isPlaying) {
            send(started ? PlayerEvent.RESUME : PlayerEvent.START);
            started = true;
            handler.post(playheadTick);
        } else if (started && player != null && player.getPlaybackState() == Player.STATE_READY) {
            send(PlayerEvent.PAUSE);
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_BUFFERING) {
            // Sent each time buffering begins, whether or not playback has started.
            send(PlayerEvent.STALL);
        } else if (state == Player.STATE_ENDED) {
            // Reset so that the next play sends START again.
            started = false;
            send(PlayerEvent.STOP);
        }
    }

    @Override
    public void onPlayerError(@NonNull com.google.android.exoplayer2.ExoPlaybackException error) {
        // started is left set here, so a play that follows an error sends RESUME.
        send(PlayerEvent.STOP);
    }

    /** A marker counts once all four of its fields came; the same marker again is not passed on. */
    @Override
    public void onMetadata(@NonNull Metadata metadata) {
        // Fields are gathered across all entries of this one Metadata, so a marker spread over
        // several frames still assembles. A later entry for the same field overwrites an earlier
        // one.
        String mediaId = null;
        String sequence = null;
        String type = null;
        String duration = null;
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof BinaryFrame) {
                BinaryFrame frame = (BinaryFrame) entry;
                String value = new String(frame.data, StandardCharsets.UTF_8);
                switch (frame.id) {
                    case "YMID": mediaId = value; break;
                    case "YSEQ": sequence = value; break;
                    case "YTYP": type = value; break;
                    case "YDUR": duration = value; break;
                    default: break;
                }
            } else if (entry instanceof EventMessage
                    && ID3_EMSG_SCHEME.equalsIgnoreCase(((EventMessage) entry).schemeIdUri)) {
                for (String part : new String(((EventMessage) entry).messageData, StandardCharsets.UTF_8).split(",")) {
                    // With limit 2, only the first "=" splits. A part " ymid = x" gives the key
                    // YMID after trimming and upper-casing, and the untrimmed value " x".
                    String[] pair = part.split("=", 2);
                    if (pair.length < 2) {
                        continue;
                    }
                    switch (pair[0].trim().toUpperCase(Locale.ROOT)) {
                        case "YMID": mediaId = pair[1]; break;
                        case "YSEQ": sequence = pair[1]; break;
                        case "YTYP": type = pair[1]; break;
                        case "YDUR": duration = pair[1]; break;
                        default: break;
                    }
                }
            }
        }
        // All four fields must come in the same Metadata. A partial marker is dropped, not kept
        // for the next call.
        if (session == null || mediaId == null || sequence == null || type == null || duration == null) {
            return;
        }
        // The marker is stamped with the current playhead. A null result from parse is ignored.
        TimedMetadata timedMetadata = TimedMetadata.parse(getPlayheadMs(), mediaId, sequence, type, duration);
        // lastMetadata is only ever replaced, never cleared, so a marker that matches the last one
        // passed on is skipped even after detach and attach.
        if (timedMetadata != null && !timedMetadata.matches(lastMetadata)) {
            lastMetadata = timedMetadata;
            // Caught so that a failure inside the session does not propagate into the player's
            // metadata callback.
            try {
                session.onTimedMetadata(timedMetadata);
            } catch (RuntimeException e) {
                Log.e(TAG, "timed metadata failed", e);
            }
        }
    }

    private void send(PlayerEvent event) {
        // session is null before attach and after detach, so events in those periods are dropped.
        if (session == null) {
            return;
        }
        try {
            session.handlePlayerEvent(event, getPlayheadMs());
        } catch (RuntimeException e) {
            Log.e(TAG, "player event " + event + " failed", e);
        }
    }
}
