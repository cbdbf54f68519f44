// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement;

/** Marks a session as the policy that decides playback around ad breaks. */
public interface PlaybackPolicy {
}
