/*
 * Opens a full-screen player for the stream address carried in the intent. onCreate reads the
 * extras and builds a LocalPlayerImpl from the view model's player config, authentication and
 * video service, plus a NORMAL-mode client config. It then hands the player to a Compose
 * PlayerScreen, which loads the stream once. Both the player's own close callback and the screen's
 * close action finish the activity.
 */
package se.tv4.tv4play.ui.common.player.trailer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.text.font.FontFamily
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.ui.PlayerScreen
import se.tv4.nordicplayer.ui.UiType
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import timber.log.Timber

/**
 * Plays one trailer full screen and closes when the player is closed. The trailer's address comes
 * from the intent built by [createIntent].
 */
class TrailerPlayerActivity : AppCompatActivity() {

    /**
     * Resolved lazily through Koin, so the view model and injected values are fetched on first use
     * in onCreate.
     */
    private val playerViewModel: PlayerViewModel by viewModel()
    private val playerConfigurationProvider: PlayerConfigurationProvider by inject()
    private val fontFamily: FontFamily by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before any player exists, so a null or blank address never builds one.
        val trailerId = intent.getStringExtra(EXTRA_TRAILER_ID)
        if (trailerId.isNullOrBlank()) {
            finish()
            // Without this return, setContent would still run for an activity that is finishing.
            return
        }
        // A missing extra means play at once; createIntent always sets it.
        val autoStart = intent.getBooleanExtra(EXTRA_AUTO_START, true)
        // Only logged; it changes nothing about playback.
        val fromRecommendations = intent.getBooleanExtra(EXTRA_FROM_RECOMMENDATIONS, false)
        Timber.d("Trailer $trailerId, from recommendations: $fromRecommendations")

        val clientConfig = playerConfigurationProvider.getClientConfig(PlayerMode.NORMAL, this, resources.displayMetrics)
        // Built on each onCreate, so a recreated activity gets a new player and loads the trailer
        // again from the start.
        val player = LocalPlayerImpl(
            this,
            application,
            playerViewModel.playerConfig,
            clientConfig,
            playerViewModel.clientAuthentication,
            { finish() },
            lifecycle,
            AdsDisplayImpl(this),
            playerViewModel.videoService,
        )

        setContent {
            // Keyed on player, so recompositions of this content do not reload the stream.
            LaunchedEffect(player) {
                // The trailer is an address to a stream, as TrailerPlayer.play plays it, not an asset id.
                player.loadStream(trailerId, PlaybackOptions(autoStart = autoStart))
            }
            PlayerScreen(
                player = player,
                uiType = UiType.DEFAULT,
                onClose = { finish() },
                fontFamily = fontFamily,
                isLive = false,
            )
        }
    }

    companion object {
        /**
         * These keys are private, so createIntent is the only way to fill these extras.
         */
        private const val EXTRA_TRAILER_ID = "se.tv4.tv4play.trailer.id"
        private const val EXTRA_AUTO_START = "se.tv4.tv4play.trailer.autoStart"
        private const val EXTRA_FROM_RECOMMENDATIONS = "se.tv4.tv4play.trailer.fromRecommendations"

        /** Intent playing [trailerId]; [fromRecommendations] is set when opened from the end screen's titles. */
        fun createIntent(
            trailerId: String,
            context: Context,
            autoStart: Boolean,
            fromRecommendations: Boolean,
        ): Intent = Intent(context, TrailerPlayerActivity::class.java)
            .putExtra(EXTRA_TRAILER_ID, trailerId)
            .putExtra(EXTRA_AUTO_START, autoStart)
            .putExtra(EXTRA_FROM_RECOMMENDATIONS, fromRecommendations)
    }
}
