/*
 * Passes the thirteen arguments of PortraitControls on unchanged, so that call forms its own
 * recomposition scope. topBias and bottomBias arrive as Dp, videoState as a State, and
 * languageTracks may be null.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.ui.unit.Dp
import se.tv4.nordicplayer.video.PlayVideo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks

// Runs PortraitControls again with the captured arguments when its scope recomposes.
@Composable
internal fun PortraitControlsContent(
    isExpanded: Boolean,
    videoState: State<PlayVideo?>,
    topBias: Dp,
    bottomBias: Dp,
    player: Player,
    isPlaying: Boolean,
    hideControls: () -> Unit,
    onFirstAction: () -> Unit,
    selectLanguage: () -> Unit,
    onSeekWhenDisabled: () -> Unit,
    languageTracks: LanguageTracks?,
    secondActionEnabled: Boolean,
    overrides: Overrides,
) {
    // The positional order must match PortraitControls. The two Dp biases and the four () -> Unit
    // callbacks each share a type, so a swap would compile silently.
    PortraitControls(isExpanded, videoState, topBias, bottomBias, player, isPlaying, hideControls, onFirstAction, selectLanguage, onSeekWhenDisabled, languageTracks, secondActionEnabled, overrides)
}
