// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.analytics.video.player

import com.npaw.analytics.video.base.BaseAdapter

/**
 * Content adapter: the base values below are what is reported until a subclass knows better; stopping the view after
 * an ad break is deferred to it.
 */
open class PlayerAdapter<T>(player: T?, private val playerInfo: PlayerInfo?) : BaseAdapter<T>(player), PlayerInfo {

    override fun getPlayhead(): Double? = playerInfo?.getPlayhead()
    override fun getPlayRate(): Double? = playerInfo?.getPlayRate() ?: 1.0
    override fun getFramesPerSecond(): Double? = playerInfo?.getFramesPerSecond()
    override fun getDroppedFrames(): Int? = playerInfo?.getDroppedFrames()
    override fun getDuration(): Double? = playerInfo?.getDuration()
    override fun getBitrate(): Long = playerInfo?.getBitrate() ?: -1L
    override fun getThroughput(): Long = playerInfo?.getThroughput() ?: -1L
    override fun getRendition(): String? = playerInfo?.getRendition()
    override fun getTitle(): String? = playerInfo?.getTitle()
    override fun getResource(): String? = playerInfo?.getResource()
    override fun getAdResource(): String? = playerInfo?.getAdResource()
    override fun getLatency(): Double? = playerInfo?.getLatency()
    override fun isLive(): Boolean = playerInfo?.isLive() ?: false
    override fun getPlayerName(): String? = playerInfo?.getPlayerName()
    override fun getPlayerVersion(): String? = playerInfo?.getPlayerVersion()
    override fun getAudioCodec(): String? = playerInfo?.getAudioCodec()
    override fun getVideoCodec(): String? = playerInfo?.getVideoCodec()

    /** Resets the stored playhead when a view ends. */
    open fun resetPlayhead() {}

    /** True while the bound ad adapter is inside an ad break. */
    open fun isPlayingAd(): Boolean = videoAdapter?.adAdapter?.flagsState?.isAdBreakStarted == true

    /** True when the app drives ad breaks itself (server-side insertion): then the view stop waits for the ads. */
    open fun isCustomAdManagementEnabled(): Boolean = videoAdapter?.adAdapter?.insertionType == com.npaw.analytics.video.ads.AdAdapter.InsertionType.SERVER_SIDE

    open fun allAdsCompleted(): Boolean = !isPlayingAd()

    /** Stops the view, unless an ad break is still running, in which case the stop follows fireAdBreakStop. */
    open fun fireStopAfterAdBreakStop() {
        if (isPlayingAd()) {
            videoAdapter?.adAdapter?.stopContentAfterBreak = true
        } else {
            fireStop()
        }
    }

    override fun fireStop(params: Map<String, String>?) {
        super.fireStop(params)
        resetPlayhead()
    }
}
