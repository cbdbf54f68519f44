// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.analytics.video

import com.npaw.analytics.video.ads.AdAdapter
import com.npaw.analytics.video.player.PlayerAdapter

/** Binds one player adapter and one ad adapter into a reported view; built by NpawPlugin.videoBuilder(). */
class VideoAdapter(
    val options: VideoOptions,
    val identifier: String,
    val playerAdapter: PlayerAdapter<*>,
    val adAdapter: AdAdapter<*>,
) {
    @Volatile
    var isDestroyed = false
        private set

    init {
        playerAdapter.videoAdapter = this
        adAdapter.videoAdapter = this
    }

    val isLive: Boolean
        get() = options.live ?: playerAdapter.isLive()

    /** State of the ad side (ad break running or not). */
    val flagsState get() = adAdapter.flagsState

    /** Stops open views and releases both adapters. */
    fun destroy() {
        if (isDestroyed) return
        adAdapter.fireStop()
        playerAdapter.fireStop()
        adAdapter.unregisterListeners()
        playerAdapter.unregisterListeners()
        playerAdapter.videoAdapter = null
        adAdapter.videoAdapter = null
        isDestroyed = true
    }
}
