/*
 * Holds per-playback settings with defaults, so callers set only what differs, and its helpers
 * return copies that switch the live stream variant and start position together.
 */
package se.tv4.nordicplayer.video

import se.tv4.nordicplayer.state.SubtitleSize

data class PlaybackOptions(
    val audioLanguage: String? = null,
    val subtitleLanguage: String? = null,
    val subtitleSize: SubtitleSize? = null,
    val autoStart: Boolean = true,
    val startPositionMs: Long = 0L,
    val seekableLiveDurationMs: Long? = null,
    val initialBitrate: Int = 3_500_000,
    val maxVideoWidth: Int = 0,
    val maxVideoHeight: Int = 0,
    val maxFrameRate: Int = 0,
    val maxBitRate: Int? = null,
    val usedLiveStreamVariant: LiveStreamVariant = LiveStreamVariant.LIVE,
    val ignorePrerolls: Boolean = false,
    val isResumePlayback: Boolean = false,
    val startPaused: Boolean = false,
    val useFallbackDrm: Boolean = false,
    val repeatPlayback: Boolean = false,
    val allowRetryCodecInitErrors: Boolean = true,
    val enableLiveSeeking: Boolean = false,
    val enableVelnodex: Boolean = true,
    val forceReloadStream: Boolean = false,
    val initialAdImmunityMs: Long? = null
) {
    /**
     * Resets to position 0 on the LIVE variant, which makes PlayVideo pick the regular manifest
     * URL.
     */
    fun toLive(): PlaybackOptions =
        copy(startPositionMs = 0, usedLiveStreamVariant = LiveStreamVariant.LIVE)

    /**
     * Keeps the given position but switches to ORIGIN, so PlayVideo prefers the origin URL.
     */
    fun withOrigin(startPositionMs: Long): PlaybackOptions =
        copy(startPositionMs = startPositionMs, usedLiveStreamVariant = LiveStreamVariant.ORIGIN)

    /**
     * Restarts from 0 on START, where PlayVideo tries the start-over manifest first.
     */
    fun toStart(): PlaybackOptions =
        copy(startPositionMs = 0, usedLiveStreamVariant = LiveStreamVariant.START)
}
