// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

import java.net.URI;

/** An ad shown over paused content. */
public interface PulsePauseAd {
    String getCampaignIdentifier();

    String getTitle();

    /** The ad's image. */
    URI getResourceURI();

    /** Where a tap on the ad leads; null for none. */
    URI getClickthroughURL();
}
