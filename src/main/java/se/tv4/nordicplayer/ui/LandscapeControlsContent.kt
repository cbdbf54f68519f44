/*
 * Passes the eleven landscape-control arguments to LandscapeControls unchanged, so that call can
 * recompose on its own. videoState stays a State and languageTracks may be null; both are handed
 * on as given.
 */
package se.tv4.nordicplayer.ui

import se.tv4.nordicplayer.video.PlayVideo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks

// Runs LandscapeControls again with the captured arguments when its scope recomposes.
@Composable
internal fun LandscapeControlsContent(
    isLive: Boolean,
    videoState: State<PlayVideo?>,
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
    // The four () -> Unit callbacks sit next to each other, so passing them in the wrong order
    // would still compile.
    LandscapeControls(isLive, videoState, player, isPlaying, hideControls, onFirstAction, selectLanguage, onSeekWhenDisabled, languageTracks, secondActionEnabled, overrides)
}
