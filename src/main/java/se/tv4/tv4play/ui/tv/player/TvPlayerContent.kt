/*
 * Builds the TV player screen by observing the view model's content state and starting playback
 * through initPlayer in a LaunchedEffect keyed on the asset ids and a counter. A callback passed
 * to the error screen increments that counter, which relaunches the effect even when both ids are
 * unchanged. Cached push-next clips feed the next-clips view, drawn over the error screen inside a
 * full-size Box.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier

import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.tv4play.domain.model.content.pnc.PushNextContent
import se.tv4.tv4play.ui.common.player.model.ContentState
import se.tv4.tv4play.ui.common.util.handlePlayerLoadErrors

import timber.log.Timber

@Composable
internal fun TvPlayerContent(activity: TvPlayerActivity, player: LocalPlayer, config: ClientConfig) {
    val nextVideoAdTrigger = remember { mutableIntStateOf(0) }
    val contentState by activity.playerViewModel.contentStateSource.observeAsState()
    // Any non-Playable state, including null before the first emission, gives null, so initPlayer
    // returns early and the overlays receive null values.
    val playable = contentState as? ContentState.Playable
    // Only more than one cached clip becomes PushNextContent; one clip or none gives null, and the
    // cache is read again on every recomposition.
    val pushNextContent = activity.pushNextContentStore.getCachedClips().takeIf { it.size > 1 }
        ?.let { PushNextContent(it) }
    val playableAssetId = playable?.playableAsset?.id
    val videoAssetId = playable?.videoPlayback?.video?.assetId

    // Initiates the player; runs again whenever the asset, the video or the trigger changes
    LaunchedEffect(playableAssetId, videoAssetId, nextVideoAdTrigger.intValue) {
        initPlayer(playable, activity, config, player)
    }

    handlePlayerLoadErrors(player, activity.playerViewModel)
    Timber.i("TVPlayer: $player")

    // Box stacks its children in order, so the next-clips view is drawn on top of the error
    // screen.
    Box(modifier = Modifier.fillMaxSize()) {
        activity.PlaybackErrorScreen(
            player,
            playable?.videoPlayback?.video?.assetId,
            { nextVideoAdTrigger.intValue++ },
            playable?.isChannel == true,
            playable?.playableAsset?.isLive == true,
            playable?.parentalRating
        )

        activity.ShowNextClipsView(
            modifier = Modifier.fillMaxSize(),
            player = player,
            pushNextContent = pushNextContent,
            playableAsset = playable?.playableAsset,
            endScreenRecommendation = playable?.endScreenRecommendation
        )
    }
}
