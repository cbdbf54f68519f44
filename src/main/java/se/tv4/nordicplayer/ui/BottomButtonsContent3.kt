/*
 * Does the same job as BottomButtonsContent1 under another name. It takes the same eleven
 * parameters in the same order and passes them to BottomButtons unchanged, inside a RowScope
 * receiver.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.ui.tv.ButtonsCaptureFocus

// Runs BottomButtons again with the captured arguments when its scope recomposes.
@Composable
internal fun RowScope.BottomButtonsContent3(
    player: Player,
    firstFocusRequester: FocusRequester,
    secondFocusRequester: FocusRequester,
    thirdFocusRequester: FocusRequester,
    languageTracks: LanguageTracks,
    buttonsCaptureFocus: ButtonsCaptureFocus,
    onFirstActionTriggered: () -> Unit,
    onSecondActionTriggered: () -> Unit,
    secondActionEnabled: Boolean,
    firstActionEnabled: Boolean,
    buttonOverrides: Overrides
) {
    // The order is positional and secondActionEnabled comes before firstActionEnabled. Because
    // same-typed parameters sit side by side, putting them in the wrong order would compile
    // without error.
    BottomButtons(player, firstFocusRequester, secondFocusRequester, thirdFocusRequester, languageTracks, buttonsCaptureFocus, onFirstActionTriggered, onSecondActionTriggered, secondActionEnabled, firstActionEnabled, buttonOverrides)
}
