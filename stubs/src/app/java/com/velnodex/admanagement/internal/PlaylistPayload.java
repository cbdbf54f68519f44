// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement.internal;

/** What a live manifest tells the session: where to play, where to poll for analytics, stream info. */
public final class PlaylistPayload {
    public final String playbackUrl;
    public final String analyticsUrl;
    public final String streamInfo;

    public PlaylistPayload(String playbackUrl, String analyticsUrl, String streamInfo) {
        this.playbackUrl = playbackUrl;
        this.analyticsUrl = analyticsUrl;
        this.streamInfo = streamInfo;
    }
}
