/*
 * Ad adapter whose timing comes from the caller instead of the player: startAd records the ad
 * length and a wall-clock start time, then fires the start event. getDuration and getPlayhead
 * derive their values from those two fields, and stopAd fires the stop event, so startAd must
 * precede any meaningful playhead.
 */
package fi.welnevik.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.npaw.youbora.lib6.adapter.AdAdapter;

import rx.functions.Func1;

public class DaiExoplayer2AdAdapter extends YouboraAnalytics.FilteringExoplayer2AdAdapter {

    /**
     * Null until the first startAd call, so getDuration returns null before any ad starts.
     */
    @Nullable
    private Double adDurationS = null;
    private long adStartTime;

    public DaiExoplayer2AdAdapter(ExoPlayer player, @Nullable Func1<ExoPlaybackException, Boolean> errorFilter) {
        super(player, errorFilter);
    }

    @Nullable
    @Override
    public Double getDuration() {
        return adDurationS;
    }

    @NonNull
    @Override
    public Double getPlayhead() {
        long timeSinceStartedMs = System.currentTimeMillis() - adStartTime;
        // The field is read once into a local so the null check and the min use the same value.
        Double adDurationS = this.adDurationS;
        // Elapsed seconds are capped at the ad length; a 15000 ms ad queried 20 s after start
        // reports 15.0. Before any startAd it reports 0.0, and after stopAd it stays at the cap.
        return adDurationS == null ? 0.0 : Math.min(adDurationS, timeSinceStartedMs / 1000.0f);
    }

    @NonNull
    @Override
    public AdAdapter.AdPosition getPosition() {
        // Every ad from this adapter is reported as a mid-roll.
        return AdAdapter.AdPosition.MID;
    }

    public void startAd(long durationMs) {
        // Converts milliseconds to seconds, e.g. 30000 gives 30.0.
        adDurationS = (double)durationMs / 1000.0;
        adStartTime = System.currentTimeMillis();

        // Fired only after both fields are set, so start handling already sees the new duration
        // and start time.
        fireStart();
    }

    public void stopAd() {
        fireStop();
    }
}
