/*
 * Defines the playback events that tracking sends. Each subclass fixes its event name, and all of
 * them share one bundle of stream fields. Subclasses with more data add it through putExtras,
 * which toBundle calls last. The nested enums and data classes carry the values these events
 * report. StreamTracker builds the events from one StreamTrackingData per video.
 */
package se.tv4.tv4play.services.tracking.events

import android.os.Bundle
import se.tv4.tv4play.services.tracking.util.putTruncatedString

/**
 * Stream (playback) events; each carries the [StreamTrackingData] of the video being played.
 */
sealed class StreamEvent(private val eventName: String) : AnyEvent {
    abstract val trackingData: StreamTrackingData

    override fun eventName(): String = eventName

    override fun toBundle(): Bundle = Bundle().apply {
        putTruncatedString("page_name", trackingData.pageName)
        putTruncatedString("content_media_id", trackingData.category)
        // content_media_id is filled from category, because the asset id is kept in that field.
        putTruncatedString("content_title", trackingData.title)
        // sessionId stays null until StreamTracker copies a session id in, so events before
        // start-init pass null here.
        putTruncatedString("player_session_id", trackingData.sessionId)
        putTruncatedString("autoplay", trackingData.autoPlayType.autoPlayTypeName)
        // This runs after the shared keys, so a subclass that reused one of those keys would
        // overwrite it.
        putExtras(this)
    }

    /**
     * Empty by default, so the start-init, start and resume events add nothing beyond the shared
     * keys.
     */
    protected open fun putExtras(bundle: Bundle) {}

    enum class AdType(val adTypeName: String) {
        AD("ad"),
        BUMPER("bumper"),
        SPONSOR("sponsor"),
    }

    enum class AutoPlayType(val autoPlayTypeName: String) {
        NONE("none"),
        SEQUENCE("sequence"),
        EPG_AUTO("epg_auto"),
    }

    data class StreamAdData(val adId: String)

    data class StreamLiveSeekData(val positionMs: Long)

    /**
     * @property path the player path of the video, e.g. "/player/title_slug"
     * @property category the video's asset id
     */
    data class StreamTrackingData(
        val pageName: String,
        val path: String,
        val category: String,
        val title: String,
        val autoPlayType: AutoPlayType,
        val sessionId: String? = null,
    )

    data class StreamStartInitEvent(override val trackingData: StreamTrackingData) : StreamEvent("stream_start_init")

    data class StreamStartEvent(override val trackingData: StreamTrackingData) : StreamEvent("stream_start")

    data class StreamResumeEvent(override val trackingData: StreamTrackingData) : StreamEvent("stream_resume")

    data class StreamAdStartEvent(
        override val trackingData: StreamTrackingData,
        val adType: AdType,
        val adData: StreamAdData,
    ) : StreamEvent("stream_ad_start") {
        override fun putExtras(bundle: Bundle) {
            bundle.putTruncatedString("ad_type", adType.adTypeName)
            bundle.putTruncatedString("ad_id", adData.adId)
        }
    }

    /** A seek in a live stream; [seekAction] is "seek_to_start", "seek_to_live" or "live_seek". */
    data class StreamLiveSeekEvent(
        override val trackingData: StreamTrackingData,
        val seekAction: String,
        val seekData: StreamLiveSeekData,
    ) : StreamEvent("stream_live_seek") {
        override fun putExtras(bundle: Bundle) {
            bundle.putTruncatedString("seek_action", seekAction)
            // position_ms is written as a raw long, without the truncation helper used for
            // strings.
            bundle.putLong("position_ms", seekData.positionMs)
        }
    }
}
