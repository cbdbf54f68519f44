// Stand-in for the NPAW Youbora lib6 SDK (not served by any registry here): only the members this app calls.
package com.npaw.youbora.lib6.exoplayer2;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

/** The content adapter for an ExoPlayer 2 player: the view starts when the player is ready and stops when it ends or goes idle. */
public class Exoplayer2Adapter extends PlayerAdapter<Player> implements Player.EventListener {
    private BandwidthMeter bandwidthMeter;

    public Exoplayer2Adapter(Player player) {
        super(player);
    }

    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    /** The bandwidth estimate in bit/s, or null without a meter. */
    public Long getBitrate() {
        return bandwidthMeter == null ? null : bandwidthMeter.getBitrateEstimate();
    }

    /** While the player plays an ad, the content view is not started. */
    public Boolean isExoPlayerPlayingAd() {
        return getPlayer() != null && getPlayer().isPlayingAd();
    }

    @Override
    protected void registerListeners() {
        getPlayer().addListener(this);
    }

    @Override
    protected void unregisterListeners() {
        getPlayer().removeListener(this);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY && !isExoPlayerPlayingAd()) {
            fireStart();
        } else if (state == Player.STATE_ENDED) {
            fireStop();
        } else if (state == Player.STATE_IDLE) {
            stateChangedIdle();
        }
    }

    protected void stateChangedIdle() {
        fireStop();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        fireError(String.valueOf(error.type), error.getMessage(), null, error);
    }

    @Override
    public void fireStart() {
        boolean wasStarted = isStarted();
        super.fireStart();
        if (!wasStarted && bandwidthMeter != null) {
            report("bitrate estimate " + getBitrate());
        }
    }
}
