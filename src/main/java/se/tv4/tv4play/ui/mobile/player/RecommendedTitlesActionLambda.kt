/*
 * Handles actions on the recommended-titles screen, chosen by selector: 0 plays the picked asset
 * and tracks a watch-recommendation event, 1 opens it through CdpLauncher, and any other value
 * reports an impression for it. The argument is always the picked asset id. The previous player's
 * asset id, title and session id are read back from the activity's intent, so that intent must
 * carry them.
 */
package se.tv4.tv4play.ui.mobile.player

import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.events.RecommendedTitlesEvent
import se.tv4.tv4play.services.tracking.util.TrackingPageNames
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import timber.log.Timber

class RecommendedTitlesActionLambda(val activity: RecommendedTitlesActivity, val selector: Int) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        when (selector) {
            0 -> {
                val assetId = p1 as String
                Timber.d("Playing asset $assetId")
                // The launch is tagged with the /recommendations panel source, and playback is
                // launched before the event is tracked.
                activity.playerLauncher.launch(
                    activity,
                    assetId,
                    false,
                    false,
                    PagePanelSource.fromPath("/recommendations")
                )
                val playingAssetId = RecommendedTitlesActivity.getPreviousPlayingAssetId(activity.intent)
                val playingAssetTitle = RecommendedTitlesActivity.getPreviousPlayingAssetTitle(activity.intent)
                // trackingId fills two separate event fields with the same value. Title and page
                // name come from the intent, not from assetId.
                val trackingId = RecommendedTitlesActivity.getPreviousPlayerSessionId(activity.intent)
                // The page path names the asset that was playing before, not the one just picked,
                // which goes in as the last field.
                activity.trackingManager.trackEvent(
                    RecommendedTitlesEvent.RecommendedTitlesWatchRecommendationEvent(
                        TrackingPageNames.playerPath(
                            playingAssetId
                        ), trackingId, trackingId, playingAssetTitle, assetId
                    )
                )
                return Unit
            }
            1 -> {
                val assetId = p1 as String
                CdpLauncher.launch(activity, assetId)
                return Unit
            }
            else -> {
                // Here assetId is the title being shown, not one being played.
                val assetId = p1 as String
                val playingAssetId = RecommendedTitlesActivity.getPreviousPlayingAssetId(activity.intent)
                val playingAssetTitle = RecommendedTitlesActivity.getPreviousPlayingAssetTitle(activity.intent)
                val trackingId = RecommendedTitlesActivity.getPreviousPlayerSessionId(activity.intent)
                // The single impression goes through the activity's impressionCache first, and
                // only what filterNewImpressions returns is sent.
                val filterNewImpressions = activity.impressionCache.filterNewImpressions(
                    listOf(ImpressionEvent.RecommendedTitleImpressionEvent(TrackingPageNames.playerPath(playingAssetId), trackingId, trackingId, playingAssetTitle, assetId))
                )
                activity.trackingManager.trackImpressionEvents(filterNewImpressions)
                return Unit
            }
        }
    }
}
