// Stand-in for the NPAW Youbora lib6 SDK (not served by any registry here): only the members this app calls.
package com.npaw.youbora.lib6.exoplayer2;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.npaw.youbora.lib6.adapter.AdAdapter;

/** The ad adapter for an ExoPlayer 2 player that plays ads: an ad starts when the player is ready and stops when it ends or goes idle. */
public class Exoplayer2AdAdapter extends AdAdapter<Player> implements Player.EventListener {
    private BandwidthMeter bandwidthMeter;

    public Exoplayer2AdAdapter(Player player) {
        super(player);
    }

    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    protected void registerListeners() {
        getPlayer().addListener(this);
    }

    @Override
    protected void unregisterListeners() {
        getPlayer().removeListener(this);
    }

    /** The ad's length in seconds, null while the player does not know it. */
    @Override
    public Double getDuration() {
        long durationMs = getPlayer() == null ? C.TIME_UNSET : getPlayer().getDuration();
        return durationMs == C.TIME_UNSET ? null : durationMs / 1000.0;
    }

    @Override
    public Double getPlayhead() {
        return getPlayer() == null ? 0.0 : getPlayer().getCurrentPosition() / 1000.0;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) {
            fireStart();
        } else if (state == Player.STATE_ENDED || state == Player.STATE_IDLE) {
            fireStop();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        fireError(String.valueOf(error.type), error.getMessage(), null, error);
    }
}
