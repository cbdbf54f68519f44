package fi.welnevik.playback;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

import common.ErrorReporter;

import rx.subjects.PublishSubject;

/**
 * Follows the content's loads: a failed manifest or segment load is logged for the crash reports (with where the
 * player stood, and whether the stream is live), and manifest loads are counted. The player retries such loads,
 * so they are not put on the player's event stream (whose failures it reports itself).
 */
public class CustomMediaSourceEventListener implements MediaSourceEventListener {
    private static final String TAG = "MediaSourceEvents";

    private final SimpleExoPlayer player;
    private boolean dynamic;
    private int manifestLoads;

    public CustomMediaSourceEventListener(SimpleExoPlayer player, PublishSubject<PlaybackEvent> playbackEvents) {
        this.player = player;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (mediaLoadData.dataType == C.DATA_TYPE_MANIFEST) {
            manifestLoads++;
            ErrorReporter.setCustomKey("Manifest loads", manifestLoads);
        }
    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error,
                            boolean wasCanceled) {
        if (wasCanceled) {
            return;
        }
        String what = mediaLoadData.dataType == C.DATA_TYPE_MANIFEST ? "manifest" : "segment";
        ErrorReporter.logWarning(TAG, "Load error (" + what + (dynamic ? ", live" : "") + ") at "
                + player.getCurrentPosition() + " ms of " + loadEventInfo.uri + ": " + error);
    }
}
