/*
 * Shows the end-of-playback recommendation screen on TV. The activity reads the recommended assets
 * from its launching intent, prepares the trailer player and hands both to the shared
 * EndScreenRecommendedTitles composable together with callbacks. Trailer impressions are queued in
 * a list and sent only once a trailer actually starts playing. Key events reach the composable
 * through a shared flow, fed both by trailer playback requests and by Back presses while a trailer
 * plays.
 */
package se.tv4.tv4play.ui.tv.player

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.core.content.IntentCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import fi.welnevik.R
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.ui.CustomKeyEvent
import se.tv4.tv4play.api.storage.InfoToastersStore
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenRecommendedTitles
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayerState

/**
 * Hosts the end screen and routes its callbacks to tracking, navigation and trailer playback.
 */
class RecommendedTitlesActivity : FragmentActivity() {

    internal val trailerPlayerLauncher: TvPlayerLauncher by inject()
    private val trailerPlayer: TrailerPlayer by inject()
    internal val infoToastersStore: InfoToastersStore by inject()
    /**
     * Has no replay or buffer, so an emit with no active collector is dropped rather than
     * delivered later.
     */
    private val keyEventFlow: MutableSharedFlow<CustomKeyEvent> = MutableSharedFlow()
    internal val trackingManager: TrackingManager by inject()
    internal val impressionCache: ImpressionCache by inject()

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null intent or a missing extra gives an empty list, and mapNotNull drops any array
        // element that is not a RecommendedProgramAsset.
        val recommendedProgramAssetList = intent
            ?.let {
                IntentCompat.getParcelableArrayExtra(
                    it,
                    ExtraKey.RecommendedProgram.rawValue,
                    RecommendedProgramAsset::class.java
                )
            }
            ?.mapNotNull { it as? RecommendedProgramAsset } ?: emptyList()
        // The player is initialized before its localPlayer is read on the next line.
        trailerPlayer.initialize(this, lifecycle)
        // If no local player exists yet, the volume is left unchanged.
        trailerPlayer.localPlayer.value?.let { (it as LocalPlayerImpl).exoPlayer.setVolume(1.0f) }
        setContent {
            EndScreenRecommendedTitles(
                targetPlatform = TargetPlatform.TV,
                watchButtonText = R.string.player_endscreen__credits__play_now_cta,
                showProgramButtonText = R.string.general__program_page_cta,
                trailerButtonText = R.string.cdp__button__see_trailer,
                showImages = infoToastersStore.tvEndscreenRecommendationShowToasterCount < 5,
                recommendedTitles = recommendedProgramAssetList,
                renderEpisodeLabel = { recommendedProgramAsset: RecommendedProgramAsset ->
                    recommendedProgramAsset.episodeNumber?.toString()
                },
                sendImpressionProgram = { recommendedProgramAsset, index ->
                    recommendedProgramAsset?.let {
                        // Only a non-null asset is reported, and its position in the list goes
                        // along as index.
                        trackingManager.sendImpressionProgram(
                            programId = it.primaryAssetId,
                            programName = it.title,
                            recommendedProgram = true,
                            index = index,
                            parentalRatings = it.parentalRating
                        )
                    }
                },
                sendImpressionTrailer = { trailerProgramId, trailerProgramTitle ->
                    impressionCache.sendTrailerImpressions(
                        programId = trailerProgramId,
                        title = trailerProgramTitle,
                        contentTitle = trailerProgramTitle
                    )
                },
                onShowProgramPage = { type, id ->
                    ToasterOrFocusRequestAction(this@RecommendedTitlesActivity, 0).invoke()
                    RecommendedTitlesAssetHandler(this@RecommendedTitlesActivity, type).invoke(id)
                },
                onTrailerTriggered = { id, play ->
                    if (play) {
                        // Flushes the trailer impressions queued by sendImpressionTrailer, but
                        // only when playback is requested.
                        impressionCache.sendImpressions()
                    }
                    if (play) {
                        // Launched in lifecycleScope because emit suspends, and the job is
                        // cancelled with the activity.
                        lifecycleScope.launch {
                            keyEventFlow.emit(
                                CustomKeyEvent(
                                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                                    1
                                )
                            )
                        }
                    }
                },
                trailerPlayer = trailerPlayer,
                emitKeyEvent = keyEventFlow,
                onResidenceSwitchTriggered = { type, id ->
                    ToasterOrFocusRequestAction(this@RecommendedTitlesActivity, 0).invoke()
                    RecommendedTitlesAssetHandler(this@RecommendedTitlesActivity, type).invoke(id)
                }
            )
        }
    }

    /** Trailer impressions waiting for their trailer to start. */
    private val pendingTrailerImpressions = mutableListOf<String>()

    // The screen's tracking and navigation, carried out by its handlers with this activity's
    // intent extras (previous asset, title and player session).
    @Suppress("UNUSED_PARAMETER")
    private fun TrackingManager.sendImpressionProgram(
        programId: String,
        programName: String,
        recommendedProgram: Boolean,
        index: Int,
        parentalRatings: ParentalRating?,
    ) = RecommendedTitlesAssetHandler(this@RecommendedTitlesActivity, 2).invoke(programId)

    /**
     * Only queues the program id, and title and contentTitle are not kept. The same id queued
     * twice is sent twice on the next flush.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun ImpressionCache.sendTrailerImpressions(programId: String, title: String, contentTitle: String) {
        pendingTrailerImpressions += programId
    }

    /**
     * Reports each queued id, passing it as both arguments, then clears the list so the next play
     * does not send it again.
     */
    private fun ImpressionCache.sendImpressions() {
        val impressions = EndScreenTrailerImpressionHandler(this@RecommendedTitlesActivity)
        pendingTrailerImpressions.forEach { impressions(it, it) }
        pendingTrailerImpressions.clear()
    }

    /**
     * While a trailer is playing, Back is forwarded into the key flow and consumed. Otherwise the
     * default handling runs, which can close the activity.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return if (event?.keyCode == KeyEvent.KEYCODE_BACK && trailerPlayer.playerState.value == TrailerPlayerState.PLAYING) {
            lifecycleScope.launch {
                keyEventFlow.emit(CustomKeyEvent(keyCode, 1))
            }
            true
        } else {
            super.onKeyUp(keyCode, event)
        }
    }
}
