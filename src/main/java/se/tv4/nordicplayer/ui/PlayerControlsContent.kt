/*
 * Lays out the player controls inside a Box whose root position is written to offsetState on each
 * placement. On TV it shows TvControls only when showTvControls is true. On other devices it picks
 * PortraitControls or LandscapeControls by orientation and passes showTvControls through. The
 * portrait branch converts the video height, and the video's distance from the Box, into dp.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.ui.tv.TvControls

/**
 * Chooses the controls for the current device and orientation.
 */
@Composable
internal fun PlayerControlsContent(
    offsetState: MutableState<Offset>,
    uiType: UiType,
    showTvControls: Boolean,
    videoPlayback: State<PlayVideo?>,
    player: Player,
    hideControls: () -> Unit,
    selectLanguage: () -> Unit,
    onSeekWhenDisabled: () -> Unit,
    languageTracks: LanguageTracks?,
    overrides: Overrides,
    captureFocus: ControlsCaptureFocus?,
    focusRequester: FocusRequester?,
    videoPosition: Offset,
    videoSize: IntSize,
    onCloseClick: () -> Unit,
    isPlayingAd: Boolean,
) {
    val portrait = isPortrait()
    // The play button pauses while the player plays, and plays otherwise.
    val isPlaying = player.isPlaying.collectAsStateWithLifecycle().value
    Box(
        modifier = Modifier
            .onPlaced(remember { PlayerControlsOffsetListener(offsetState) })
    ) {
        // Only TV receives captureFocus and focusRequester; only the phone layouts receive
        // onCloseClick and isPlayingAd, and only portrait receives the video geometry.
        if (uiType == UiType.TV) {
            if (showTvControls) {
                TvControls(
                    videoState = videoPlayback,
                    isPlaying = isPlaying,
                    player = player,
                    hideControls = hideControls,
                    selectLanguage = selectLanguage,
                    onSeekWhenDisabled = onSeekWhenDisabled,
                    tracks = languageTracks,
                    overrides = overrides,
                    focusCapture = captureFocus,
                    initialFocus = focusRequester,
                )
            }
        } else {
            if (portrait) {
                val density = LocalDensity.current
                // Only the height of the video size is used.
                val videoHeightDp = with(density) { videoSize.height.toDp() }
                // getDistance is the straight-line length of the gap, so direction is lost: video
                // at (30, 240) and the Box at (0, 200) give (30, 40), a length of 50 px before dp
                // conversion. Until the first placement, offsetState holds whatever value it
                // started with.
                val videoOffsetDp = with(density) {
                    (videoPosition - offsetState.value).getDistance().toDp()
                }
                // Arguments here are positional, so reordering PortraitControls' parameters of
                // matching types would silently swap values.
                PortraitControls(
                    showTvControls,
                    videoPlayback,
                    videoHeightDp,
                    videoOffsetDp,
                    player,
                    isPlaying,
                    hideControls,
                    onCloseClick,
                    selectLanguage,
                    onSeekWhenDisabled,
                    languageTracks,
                    isPlayingAd,
                    overrides,
                )
            } else {
                LandscapeControls(
                    showTvControls,
                    videoPlayback,
                    player,
                    isPlaying,
                    hideControls,
                    onCloseClick,
                    selectLanguage,
                    onSeekWhenDisabled,
                    languageTracks,
                    isPlayingAd,
                    overrides,
                )
            }
        }
    }
}
