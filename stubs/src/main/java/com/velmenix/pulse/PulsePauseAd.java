// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** An ad shown over paused content. */
public interface PulsePauseAd {
    String getCampaignIdentifier();

    String getTitle();
}
