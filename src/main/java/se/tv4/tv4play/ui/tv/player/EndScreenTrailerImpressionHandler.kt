/*
 * Builds one end-screen trailer impression for the recommended asset id. It uses the previously
 * playing asset's id, title and player session id from the activity's intent, each an empty string
 * when missing. The asset id becomes a page path through TrackingPageNames.playerPath. The event
 * passes through the impression cache's filterNewImpressions, and the tracking manager receives
 * only the list that call returns.
 */
package se.tv4.tv4play.ui.tv.player

import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.util.TrackingPageNames

class EndScreenTrailerImpressionHandler(
    private val activity: RecommendedTitlesActivity
) : Function2<String, String, Unit> {
    override fun invoke(assetId: String, recommendedAssetId: String) {
        val previousPlayingAssetId = activity.intent?.getStringExtra("KEY_PREVIOUS_PLAYING_ASSET_ID") ?: ""
        val previousPlayingAssetTitle = activity.intent?.getStringExtra("KEY_PREVIOUS_PLAYING_ASSET_TITLE") ?: ""
        val previousPlayerSessionId = activity.intent?.getStringExtra("KEY_PREVIOUS_PLAYER_SESSION_ID") ?: ""
        val impressionEvent = ImpressionEvent.EndScreenTrailerImpressionEvent(TrackingPageNames.playerPath(previousPlayingAssetId), previousPlayerSessionId, previousPlayerSessionId, previousPlayingAssetTitle, recommendedAssetId)
        val list = (activity.impressionCache as ImpressionCache).filterNewImpressions(listOf(impressionEvent))
        (activity.trackingManager as TrackingManager).trackImpressionEvents(list)
    }
}
