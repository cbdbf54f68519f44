/*
 * Acts on one recommended asset id from the recommended-titles screen. The play mode and the
 * impression mode both rebuild their tracking context from the activity's intent: the previous
 * asset id as a player page path, its title and the previous player session id. Each of these
 * falls back to an empty string. The play mode launches the trailer player for the asset and then
 * tracks a watch-recommendation event. The impression mode sends a recommended-title impression
 * through the impression cache and tracks only the entries the cache returns. The CDP mode only
 * logs and launches, and tracks nothing.
 */
package se.tv4.tv4play.ui.tv.player

import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.events.RecommendedTitlesEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.util.TrackingPageNames
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import timber.log.Timber

/**
 * Mode 0 plays the asset, mode 1 opens its CDP, any other mode tracks an impression of it.
 */
class RecommendedTitlesAssetHandler(
    private val activity: RecommendedTitlesActivity,
    private val mode: Int
) : Function1<String, Unit> {
    override fun invoke(assetId: String) {
        when (mode) {
            0 -> {
                Timber.d("Playing asset $assetId")
                (activity.trailerPlayerLauncher as TvPlayerLauncher).launch(activity, assetId)
                // These extras describe the asset that played before this screen, not the asset
                // being launched now; with none present, playerPath receives an empty id.
                val previousPlayingAssetId = activity.intent?.getStringExtra("KEY_PREVIOUS_PLAYING_ASSET_ID") ?: ""
                val previousPlayingAssetTitle = activity.intent?.getStringExtra("KEY_PREVIOUS_PLAYING_ASSET_TITLE") ?: ""
                val previousPlayerSessionId = activity.intent?.getStringExtra("KEY_PREVIOUS_PLAYER_SESSION_ID") ?: ""
                val trackingManager = activity.trackingManager as TrackingManager
                val event = RecommendedTitlesEvent.RecommendedTitlesWatchRecommendationEvent(TrackingPageNames.playerPath(previousPlayingAssetId), previousPlayerSessionId, previousPlayerSessionId, previousPlayingAssetTitle, assetId)
                trackingManager.trackEvent(event)
            }
            1 -> {
                Timber.d("Go to cdp for $assetId")
                CdpLauncher.launch(activity, assetId)
            }
            else -> {
                val previousPlayingAssetId = activity.intent?.getStringExtra("KEY_PREVIOUS_PLAYING_ASSET_ID") ?: ""
                val previousPlayingAssetTitle = activity.intent?.getStringExtra("KEY_PREVIOUS_PLAYING_ASSET_TITLE") ?: ""
                val previousPlayerSessionId = activity.intent?.getStringExtra("KEY_PREVIOUS_PLAYER_SESSION_ID") ?: ""
                // A single-item list goes in, and whatever filterNewImpressions returns, possibly
                // empty, is handed on unchanged to trackImpressionEvents.
                val list = (activity.impressionCache as ImpressionCache)
                    .filterNewImpressions(listOf(ImpressionEvent.RecommendedTitleImpressionEvent(TrackingPageNames.playerPath(previousPlayingAssetId), previousPlayerSessionId, previousPlayerSessionId, previousPlayingAssetTitle, assetId)))
                (activity.trackingManager as TrackingManager).trackImpressionEvents(list)
            }
        }
    }
}
