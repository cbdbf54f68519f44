// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.analytics.video.player

/** What a player adapter reports about the content being played. */
interface PlayerInfo {
    fun getPlayhead(): Double?
    fun getPlayRate(): Double?
    fun getFramesPerSecond(): Double?
    fun getDroppedFrames(): Int?
    fun getDuration(): Double?
    fun getBitrate(): Long
    fun getThroughput(): Long
    fun getRendition(): String?
    fun getTitle(): String?
    fun getResource(): String?
    fun getAdResource(): String?
    fun getLatency(): Double?
    fun isLive(): Boolean
    fun getPlayerName(): String?
    fun getPlayerVersion(): String?
    fun getAudioCodec(): String?
    fun getVideoCodec(): String?
}
