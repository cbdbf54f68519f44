/*
 * Keeps the seven arguments of BottomButtonsMobile as parameters and passes them on unchanged.
 * Unlike the other bottom-button wrappers, it has no RowScope receiver.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks

// Runs BottomButtonsMobile again with the captured arguments when its scope recomposes.
@Composable
internal fun BottomButtonsMobileContent(
    languageTracks: LanguageTracks,
    onFirstActionTriggered: () -> Unit,
    onSecondActionTriggered: () -> Unit,
    secondActionEnabled: Boolean,
    player: Player,
    buttonOverrides: Overrides,
    firstActionEnabled: Boolean
) {
    // Order matters here: player sits between secondActionEnabled and buttonOverrides. The two
    // callbacks share a type, so swapping them would still compile.
    BottomButtonsMobile(languageTracks, onFirstActionTriggered, onSecondActionTriggered, secondActionEnabled, player, buttonOverrides, firstActionEnabled)
}
