/*
 * Shows a full-screen list of recommended titles passed in the launching intent, using the mobile
 * end-screen composable. The list is read once in onCreate and handed to the composable together
 * with string resources for the play, program-page and trailer buttons. Each user action builds a
 * new lambda object around this activity and invokes it, while closing finishes the activity. The
 * companion reads previous-session string extras from any intent.
 */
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
import se.tv4.tv4play.ui.common.player.endscreen.mobile.MobileEndScreenRecommendedTitles
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset
import se.tv4.tv4play.ui.common.util.device.targetPlatform

class RecommendedTitlesActivity : FragmentActivity() {
    /**
     * Koin injects these lazily, so each is resolved from the container on first access rather
     * than when the activity is constructed.
     */
    internal val playerLauncher by inject<PlayerLauncher>()
    internal val trackingManager by inject<TrackingManager>()
    internal val impressionCache by inject<ImpressionCache>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps only the recommended assets out of the parcelables passed in the intent.
        val programAssets: List<RecommendedProgramAsset> = intent?.let {
            // The typed lookup returns null when the extra is missing, and filterIsInstance also
            // drops any null entries inside the list.
            IntentCompat.getParcelableArrayListExtra(it, "KEY_RECOMMENDED_TITLES", RecommendedProgramAsset::class.java)
        }?.filterIsInstance<RecommendedProgramAsset>() ?: emptyList()

        // If there is no intent or no list, the screen still renders, with an empty asset list.
        // Play, program page and a shown title go through RecommendedTitlesActionLambda (0, 1, 2);
        // the trailer through RecommendedTitlesTrailerLambda.
        setContent {
            MobileEndScreenRecommendedTitles(
                targetPlatform = targetPlatform(),
                playLabel = R.string.player_endscreen__credits__play_now_cta,
                cdpLabel = R.string.general__program_page_cta,
                trailerLabel = R.string.cdp__button__see_trailer,
                recommendedPrograms = programAssets,
                onClose = { finish() },
                onPlayAsset = { RecommendedTitlesActionLambda(this, 0).invoke(it) },
                onPlayAssetTrailer = { trailerUrl, assetId -> RecommendedTitlesTrailerLambda(this).invoke(trailerUrl, assetId) },
                onGoToCdp = { RecommendedTitlesActionLambda(this, 1).invoke(it) },
                onItemSelected = { RecommendedTitlesActionLambda(this, 2).invoke(it) },
            )
        }
    }

    companion object {
        private const val KEY_PREVIOUS_PLAYER_SESSION_ID = "KEY_PREVIOUS_PLAYER_SESSION_ID"
        private const val KEY_PREVIOUS_PLAYING_ASSET_ID = "KEY_PREVIOUS_PLAYING_ASSET_ID"
        private const val KEY_PREVIOUS_PLAYING_ASSET_TITLE = "KEY_PREVIOUS_PLAYING_ASSET_TITLE"

        /**
         * Each getter gives an empty string instead of null when the intent or the extra is
         * absent, so callers need no null checks.
         */
        fun getPreviousPlayerSessionId(intent: Intent?): String {
            return (intent?.getStringExtra(KEY_PREVIOUS_PLAYER_SESSION_ID)).orEmpty()
        }

        fun getPreviousPlayingAssetId(intent: Intent?): String {
            return (intent?.getStringExtra(KEY_PREVIOUS_PLAYING_ASSET_ID)).orEmpty()
        }

        fun getPreviousPlayingAssetTitle(intent: Intent?): String {
            return (intent?.getStringExtra(KEY_PREVIOUS_PLAYING_ASSET_TITLE)).orEmpty()
        }
    }
}
