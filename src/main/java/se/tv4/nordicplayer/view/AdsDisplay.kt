package se.tv4.nordicplayer.view

import android.view.View

/**
 * The view the ads SDK draws its ad UI into, kept inside the clip of the video area.
 */
interface AdsDisplay {
    /**
     * Called on every layout change of the ad UI clip, so the ad UI container keeps the clip's size.
     */
    fun syncAdUiClip(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    )
}
