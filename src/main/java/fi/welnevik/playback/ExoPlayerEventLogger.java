/*
 * Writes player, metadata and DRM callbacks to the debug log, one line per callback, without
 * touching playback. Errors go out at error level with their stack traces; everything else goes
 * out at debug level. The video methods at the end carry no override, so they log only when
 * something calls them directly.
 */
package fi.welnevik.playback;

import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;

/** The debug build's log of the content player: state, errors, metadata, DRM keys and video format. */
class ExoPlayerEventLogger implements Player.EventListener, MetadataOutput, DrmSessionEventListener {

    private static final String TAG = "ExoPlayerEventLogger";

    @Override
    public void onPlaybackStateChanged(int state) {
        // The state is logged as ExoPlayer's raw constant: 1 idle, 2 buffering, 3 ready, 4 ended.
        Log.d(TAG, "state " + state);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // The reason is also a raw ExoPlayer constant, which tells, for example, a user request
        // apart from a loss of audio focus.
        Log.d(TAG, "playWhenReady " + playWhenReady + ", reason " + reason);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "player error", error);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        // One metadata object can carry several entries, such as ID3 frames, and each entry gets
        // its own line.
        for (int i = 0; i < metadata.length(); i++) {
            Log.d(TAG, "metadata " + metadata.get(i));
        }
    }

    @Override
    public void onDrmKeysLoaded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
        Log.d(TAG, "DRM keys loaded");
    }

    @Override
    public void onDrmSessionManagerError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                         Exception error) {
        Log.e(TAG, "DRM session manager error", error);
    }

    void onDroppedFrames(int count, long elapsedMs) {
        Log.d(TAG, "dropped " + count + " frames in " + elapsedMs + " ms");
    }

    void onVideoDecoderInitialized(String decoderName, long realtimeMs, long initializationDurationMs) {
        Log.d(TAG, "decoder " + decoderName + " at " + realtimeMs + " initialised in " + initializationDurationMs + " ms");
    }

    void onVideoEnabled(DecoderCounters counters) {
        Log.d(TAG, "video enabled");
    }

    void onVideoDisabled(DecoderCounters counters) {
        // Decoder counters are written on the playback thread; ensureUpdated makes their latest
        // values visible before they are read here.
        counters.ensureUpdated();
        Log.d(TAG, "video disabled, " + counters.renderedOutputBufferCount + " frames rendered, "
                + counters.droppedBufferCount + " dropped");
    }

    void onVideoInputFormatChanged(Format format) {
        // toLogString gives a compact one-line summary of the format.
        Log.d(TAG, "video format " + Format.toLogString(format));
    }

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "video size " + width + "x" + height + ", rotation " + unappliedRotationDegrees
                + ", pixel ratio " + pixelWidthHeightRatio);
    }
}
