/*
 * A composable watches the player view model's content state and, on a load error, sends the error
 * to the player's playback error handling. It follows the error's cause chain to a
 * VideoLoadException. If one is found and a playable asset is known, it rebuilds that exception
 * with the asset's title, formatted availability time and image blurhash. Otherwise the original
 * error is passed on unchanged.
 */
package se.tv4.tv4play.ui.common.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalContext
import androidx.media3.exoplayer.ExoPlaybackException
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.handlePlaybackError
import se.tv4.nordicplayer.video.VideoLoadErrorDetails
import se.tv4.nordicplayer.video.VideoLoadException
import se.tv4.tv4play.ui.common.player.model.ContentState
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.common.widgets.labels.TV4LabelTextUtils

@Composable
fun handlePlayerLoadErrors(player: Player, playerViewModel: PlayerViewModel) {
    // Any state other than LoadError becomes null, and the effect below then returns early.
    val contentState = playerViewModel.contentStateSource
        .observeAsState()
        .value as? ContentState.LoadError
    val context = LocalContext.current
    // Keyed on the error state, so the effect runs again only when that state changes.
    LaunchedEffect(contentState) {
        val error = contentState?.exception ?: return@LaunchedEffect
        var possibleVideoLoadException: Throwable? = error
        // Unwraps until it reaches a VideoLoadException or null. An ExoPlaybackException is opened
        // by its type: renderer, unexpected or source exception, and any other type ends the
        // search. Other throwables follow cause. Example: a TYPE_SOURCE error whose source
        // exception has a VideoLoadException as its cause is found in two steps.
        while (possibleVideoLoadException != null && possibleVideoLoadException !is VideoLoadException) {
            possibleVideoLoadException = if (possibleVideoLoadException is ExoPlaybackException) {
                when (possibleVideoLoadException.type) {
                    ExoPlaybackException.TYPE_RENDERER -> possibleVideoLoadException.rendererException
                    ExoPlaybackException.TYPE_UNEXPECTED -> possibleVideoLoadException.unexpectedException
                    ExoPlaybackException.TYPE_SOURCE -> possibleVideoLoadException.sourceException
                    else -> null
                }
            } else {
                possibleVideoLoadException.cause
            }
        }

        val exception = (possibleVideoLoadException as? VideoLoadException).let {
            val asset = contentState.playableAsset
            // Enrichment needs both the found exception and an asset. If either is missing, the
            // top-level error is used as it is.
            if (it != null && asset != null) {
                val details = it.errorDetails
                // The error details' own title wins, and the asset title is only a fallback. The
                // label is the formatted airtime when availableFrom is set, and null otherwise.
                VideoLoadException(
                    VideoLoadErrorDetails(
                        assetId = details.assetId,
                        errorType = details.errorType,
                        errorCode = details.errorCode,
                        message = details.message,
                        title = details.title ?: asset.title,
                        labelText = asset.availableFrom?.let {
                            TV4LabelTextUtils.formatAirtime(
                                context,
                                it.toDate()
                            )
                        },
                        backgroundImageBlurHash = asset.image?.blurHash,
                        countdown = details.countdown,
                        isLive = details.isLive,
                        streamingLocations = details.streamingLocations,
                        playUrl = details.playUrl
                    ),
                    it.cause
                )
            } else {
                error
            }
        }
        // The asset id comes from the error details if they exist, then from the asset, and
        // finally falls back to an empty string.
        val assetId = (possibleVideoLoadException as? VideoLoadException)?.errorDetails?.assetId
            ?: contentState.playableAsset?.id ?: ""
        player.handlePlaybackError(assetId, exception)
    }
}
