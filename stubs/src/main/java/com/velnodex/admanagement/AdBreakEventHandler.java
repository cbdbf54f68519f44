// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement;

/** Marks an object whose tracking events the session reports. */
public interface AdBreakEventHandler {
}
