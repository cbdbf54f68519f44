package ads;

import com.velmenix.pulse.PulseVideoAd;

/** A Pulse video ad as it starts on the ad player, with the length the player found for it. */
public class AdStartedInfo implements Ad {
    private final PulseVideoAd ad;
    private final long durationMs;

    public AdStartedInfo(PulseVideoAd ad, long durationMs) {
        this.ad = ad;
        this.durationMs = durationMs;
    }

    @Override
    public int getPodOrder() {
        return ad.getPodOrder();
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public String getClickThroughUrl() {
        return ad.getClickthroughURL() == null ? null : ad.getClickthroughURL().toString();
    }

    @Override
    public void trackClick() {
        ad.adClickThroughTriggered();
    }
}
