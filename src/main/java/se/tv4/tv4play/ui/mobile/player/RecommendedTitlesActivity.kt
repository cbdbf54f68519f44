package se.tv4.tv4play.ui.mobile.player

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.core.content.IntentCompat
import androidx.fragment.app.FragmentActivity
import fi.welnevik.R
import org.koin.android.ext.android.inject
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenRecommendedTitles
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset
import se.tv4.tv4play.ui.common.util.device.deviceClass

/**
 * End screen listing recommended titles. The previous session id, asset id and title arrive as
 * intent extras. They are forwarded to tracking and to whichever screen is opened next.
 */
class RecommendedTitlesActivity : FragmentActivity() {
    internal val playerLauncher by inject<PlayerLauncher>()
    internal val trackingManager by inject<TrackingManager>()
    internal val impressionCache by inject<ImpressionCache>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps only the recommended assets out of the parcelables passed in the intent.
        val programAssets: List<RecommendedProgramAsset> = intent?.let { IntentCompat.a(it) }?.filterIsInstance<RecommendedProgramAsset>() ?: emptyList()
  
        // If there is no intent or no list, the screen still renders, with an empty asset list.
        setContent {
            // Launching a title always starts at position zero and marks the launch as coming from
            // the full screen player. Program page and trailer clicks both require
            // asset.programAssetPath to be non-null, because it is unwrapped with !!. Those two
            // intents differ only in trailerAssetId, which is the asset's own id for the trailer.
            // Every tracked click reports VERSION_RECOMMENDATIONS as the end screen version. Each
            // tracking call runs before the activity is started or finished, so the event is sent
            // first. Dismiss is tracked as a title click; back finishes without tracking anything.
            EndScreenRecommendedTitles(
                deviceClass = deviceClass(),
                playButtonText = R.string.player_endscreen__credits__play_now_cta,
                infoButtonText = R.string.general__program_page_cta,
                trailerText = R.string.cdp__button__see_trailer,
                assets = programAssets,
                onLaunchPlayer = {asset ->
                    playerLauncher.launchFullScreen(
                        activity = this,
                        fullScreenLaunchData = FullScreenLaunchData(
                            assetId = asset.id,
                            startPosition = 0L,
                            fromFullscreenPlayer = true,
                            previousAssetTitle = null,
                            previousPlayingAssetId = getPreviousPlayingAssetId(intent),
                            previousPlayerSessionId = getPreviousPlayerSessionId(intent),
                        )
                    )
                },
                onProgramPageClick = { asset ->
                    trackingManager.trackEndScreenProgramLinkClick(
                        currentAssetId = asset.id,
                        currentSession =  getPreviousPlayerSessionId(intent),
                        previousAssetTitle = getPreviousPlayingAssetTitle(intent),
                        currentContainerId = asset.containerId,
                        endScreenVersion = VERSION_RECOMMENDATIONS,
                    )
                    startActivity(
                        pageDirectoryIntent(
                            encodedStartPath = urlEncode(asset.programAssetPath!!),
                            assetPath = asset.assetPath,
                            trailerAssetId = null,
                            childProtectionPin = null,
                            webPage = false,
                            title = null,
                            launchedFromPlayer = false,
                            previousPlayingAssetId = getPreviousPlayingAssetId(intent),
                            previousAssetTitle = getPreviousPlayingAssetTitle(intent),
                            previousPlayerSessionId = getPreviousPlayerSessionId(intent),
                        ),
                        getAnimation(deviceClass()),
                    )
                },
                onSeeTrailer = { asset ->
                    trackingManager.trackEndScreenTrailerLinkClick(
                        currentAssetId = asset.id,
                        currentSession = getPreviousPlayerSessionId(intent),
                        previousAssetTitle = getPreviousPlayingAssetTitle(intent),
                        currentContainerId = asset.containerId,
                        endScreenVersion = VERSION_RECOMMENDATIONS,
                    )
                    startActivity(
                        pageDirectoryIntent(
                            encodedStartPath = urlEncode(asset.programAssetPath!!),
                            assetPath = asset.assetPath,
                            trailerAssetId = asset.id,
                            childProtectionPin = null,
                            webPage = false,
                            title =null,
                            launchedFromPlayer = false,
                            previousPlayingAssetId = getPreviousPlayingAssetId(intent),
                            previousAssetTitle = getPreviousPlayingAssetTitle(intent),
                            previousPlayerSessionId = getPreviousPlayerSessionId(intent),
                        ),
                        getAnimation(deviceClass())
                    )
                },
                onDismiss = { asset ->
                    trackingManager.trackEndScreenTitleClick(
                        currentAssetId = asset.id,
                        currentSession = getPreviousPlayerSessionId(intent),
                        previousAssetTitle = getPreviousPlayingAssetTitle(intent),
                        currentContainerId = asset.containerId,
                        endScreenVersion = VERSION_RECOMMENDATIONS
                    )
                    finish()
                },
                onBackClick = { finish() }
            )
        }
    }

    /**
     * The getters below read only these keys, so a sender must put its extras under exactly these
     * strings.
     */
    companion object {
        private const val KEY_PREVIOUS_PLAYER_SESSION_ID = "KEY_PREVIOUS_PLAYER_SESSION_ID"
        private const val KEY_PREVIOUS_PLAYING_ASSET_ID = "KEY_PREVIOUS_PLAYING_ASSET_ID"
        private const val KEY_PREVIOUS_PLAYING_ASSET_TITLE = "KEY_PREVIOUS_PLAYING_ASSET_TITLE"

        /**
         * Returns an empty string instead of null when the intent or the extra is missing. Callers
         * can therefore pass the result straight into tracking and intents.
         */
        fun getPreviousPlayerSessionId(intent: Intent?): String {
            return (intent?.getStringExtra(KEY_PREVIOUS_PLAYER_SESSION_ID)).orEmpty()
        }

        /**
         * Empty string when the intent or the extra is missing; never null.
         */
        fun getPreviousPlayingAssetId(intent: Intent?): String {
            return (intent?.getStringExtra(KEY_PREVIOUS_PLAYING_ASSET_ID)).orEmpty()
        }

        /**
         * Empty string when the intent or the extra is missing; never null.
         */
        fun getPreviousPlayingAssetTitle(intent: Intent?): String {
            return (intent?.getStringExtra(KEY_PREVIOUS_PLAYING_ASSET_TITLE)).orEmpty()
        }
    }
}
