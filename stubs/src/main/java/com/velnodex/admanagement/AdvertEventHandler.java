// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement;

/** Marks an advert whose tracking events the session reports. */
public interface AdvertEventHandler {
    /** The viewability outcomes an advert can report. */
    enum ViewableEvent { VIEWABLE, NOT_VIEWABLE, VIEW_UNDETERMINED }
}
