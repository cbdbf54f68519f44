/*
 * Handles a trailer action on the recommended-titles screen. It opens TrailerPlayerActivity for a
 * non-blank trailer id, then always records an end-screen trailer impression and a watch-trailer
 * event for the asset. Both events use the previous player's asset id, title and session id, read
 * from the activity's intent.
 */
package se.tv4.tv4play.ui.mobile.player

import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.events.RecommendedTitlesEvent
import se.tv4.tv4play.services.tracking.util.TrackingPageNames
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayerActivity

class RecommendedTitlesTrailerLambda(val activity: RecommendedTitlesActivity) : Function2<String?, String?, Unit> {
    override fun invoke(trailerId: String?, assetId: String?) {
        // A null or blank trailer id skips playback, but the tracking below still runs; for
        // example, a trailerId of " " starts nothing yet still sends both events.
        if (trailerId != null && !trailerId.isBlank()) activity.startActivity(
            TrailerPlayerActivity.Companion.createIntent(trailerId, activity, true, true)
        )
        val playingAssetId = RecommendedTitlesActivity.getPreviousPlayingAssetId(activity.intent)
        val playingAssetTitle = RecommendedTitlesActivity.getPreviousPlayingAssetTitle(activity.intent)
        val trackingId = RecommendedTitlesActivity.getPreviousPlayerSessionId(activity.intent)
        val filterNewImpressions = activity.impressionCache.filterNewImpressions(
            listOf(ImpressionEvent.EndScreenTrailerImpressionEvent(TrackingPageNames.playerPath(playingAssetId), trackingId, trackingId, playingAssetTitle, assetId))
        )
        val trackingManager = activity.trackingManager
        trackingManager.trackImpressionEvents(filterNewImpressions)
        // The intent is read again for the watch event, which uses the same fields as the
        // impression.
        val watchPlayingAssetId = RecommendedTitlesActivity.getPreviousPlayingAssetId(activity.intent)
        val watchPlayingAssetTitle = RecommendedTitlesActivity.getPreviousPlayingAssetTitle(activity.intent)
        val watchTrackingId = RecommendedTitlesActivity.getPreviousPlayerSessionId(activity.intent)
        trackingManager.trackEvent(
            RecommendedTitlesEvent.RecommendedTitlesWatchTrailerEvent(
                TrackingPageNames.playerPath(watchPlayingAssetId), watchTrackingId, watchTrackingId, watchPlayingAssetTitle, assetId
            )
        )
    }
}
