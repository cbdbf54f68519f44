// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

import java.util.List;

/** A video ad the session hands to the player; the player reports its playback back through it. */
public interface PulseVideoAd {
    String getIdentifier();

    String getCampaignIdentifier();

    String getTitle();

    List<MediaFile> getMediaFiles();

    void adStarted(float volume);

    void adPaused();

    void adResumed();

    void adPositionChanged(float positionSeconds);

    void adFinished();

    void adFailed(PulseAdError error);
    /** The ad's place in its break, from 1. */
    int getPodOrder();
    /** Where a tap on the ad leads; null for none. */
    java.net.URI getClickthroughURL();
    /** Reports the viewer's tap on the ad. */
    void adClickThroughTriggered();
}
