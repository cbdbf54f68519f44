/*
 * Keeps the tracking data of the current video and sends one stream event per player milestone
 * through TrackingManager. setUpStreamTracker replaces that data, and trackStreamStartInit adds
 * the session id to it. Every other call reuses the data as it is. While no video is set up, each
 * call returns without sending anything.
 */
package se.tv4.tv4play.services.tracking.legacy.tv4.streaming

import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.StreamEvent
import se.tv4.tv4play.services.tracking.util.TrackingPageNames
import se.tv4.tv4play.services.tracking.util.toSlug

/**
 * Turns the player's stream milestones into [StreamEvent]s for the video set up last. Nothing is
 * sent before [setUpStreamTracker].
 */
class StreamTracker(private val trackingManager: TrackingManager) {

    private var trackingData: StreamEvent.StreamTrackingData? = null

    fun setUpStreamTracker(
        videoId: String,
        title: String,
        pageName: String,
        autoPlayType: StreamEvent.AutoPlayType,
    ) {
        // This replaces the previous video's data, so its session id is gone until the next
        // start-init. The path is built from a slug of the title, not from videoId.
        trackingData = StreamEvent.StreamTrackingData(
            pageName = pageName,
            path = TrackingPageNames.playerPath(toSlug(title)),
            category = videoId,
            title = title,
            autoPlayType = autoPlayType,
        )
    }

    /** A new player session started for the current video; later events carry its id. */
    fun trackStreamStartInit(sessionId: String) {
        // The copy keeps every other field. Without set-up data, the whole call returns before
        // anything is stored or sent.
        val data = trackingData?.copy(sessionId = sessionId) ?: return
        trackingData = data
        trackingManager.trackStreamEvent(StreamEvent.StreamStartInitEvent(data))
    }

    fun trackStreamStart() {
        trackingData?.let { trackingManager.trackStreamEvent(StreamEvent.StreamStartEvent(it)) }
    }

    fun triggerStreamResume() {
        trackingData?.let { trackingManager.trackStreamEvent(StreamEvent.StreamResumeEvent(it)) }
    }

    fun trackAdStart(adType: StreamEvent.AdType, adData: StreamEvent.StreamAdData) {
        trackingData?.let { trackingManager.trackStreamEvent(StreamEvent.StreamAdStartEvent(it, adType, adData)) }
    }

    fun triggerStreamSeekToStart(seekData: StreamEvent.StreamLiveSeekData) = trackSeek("seek_to_start", seekData)

    fun triggerStreamSeekToLive(seekData: StreamEvent.StreamLiveSeekData) = trackSeek("seek_to_live", seekData)

    fun triggerLiveStreamSeek(seekData: StreamEvent.StreamLiveSeekData) = trackSeek("live_seek", seekData)

    /**
     * The three seek entry points differ only in the seekAction string they pass here.
     */
    private fun trackSeek(seekAction: String, seekData: StreamEvent.StreamLiveSeekData) {
        trackingData?.let { trackingManager.trackStreamEvent(StreamEvent.StreamLiveSeekEvent(it, seekAction, seekData)) }
    }
}
