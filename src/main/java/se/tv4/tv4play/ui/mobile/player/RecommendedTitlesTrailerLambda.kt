package se.tv4.tv4play.ui.mobile.player

import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.events.RecommendedTitlesEvent
import se.tv4.tv4play.services.tracking.util.TrackingPageNames
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayerActivity

/**
 * Either id may be null, and neither is checked before tracking.
 */
class RecommendedTitlesTrailerLambda(val activity: RecommendedTitlesActivity) : Function2<String?, String?, Unit> {
    override fun invoke(trailerId: String?, assetId: String?) {
        // A null or blank trailerId skips only the trailer launch. The impression and the watch
        // event below are still recorded.
        if (trailerId != null && !trailerId.isBlank()) activity.startActivity(
            TrailerPlayerActivity.Companion.createIntent(trailerId, activity, true, true)
        )
        val playingAssetId = RecommendedTitlesActivity.Companion.getPlayingAssetId(activity.intent)
        val playingAssetTitle = RecommendedTitlesActivity.Companion.getPlayingAssetTitle(activity.intent)
        val trackingId = RecommendedTitlesActivity.Companion.getTrackingId(activity.intent)
        val managerLazy = activity.impressionCache
        // The impression is filtered through the cache, but the watch event below is tracked
        // unconditionally.
        val filterNewImpressions = managerLazy.value.filterNewImpressions(
            listOf(ImpressionEvent.EndScreenTrailerImpressionEvent(TrackingPageNames.pageNameFor(playingAssetId), trackingId, trackingId, playingAssetTitle, assetId))
        )
        val managerLazy1 = activity.trackingManager
        managerLazy1.value.trackImpressionEvents(filterNewImpressions)
        // The intent values are read a second time. Both reads come from the same intent, so they
        // match the ones above.
        val playingAssetId2 = RecommendedTitlesActivity.Companion.getPlayingAssetId(activity.intent)
        val playingAssetTitle1 = RecommendedTitlesActivity.Companion.getPlayingAssetTitle(activity.intent)
        val trackingId1 = RecommendedTitlesActivity.Companion.getTrackingId(activity.intent)
        managerLazy1.value.trackEvent(
            RecommendedTitlesEvent.RecommendedTitlesWatchTrailerEvent(
                TrackingPageNames.pageNameFor(playingAssetId2), trackingId1, trackingId1, playingAssetTitle1, assetId
            )
        )
    }
}
