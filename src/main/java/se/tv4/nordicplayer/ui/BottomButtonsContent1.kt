package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.ui.tv.ButtonsCaptureFocus

// Runs BottomButtons again with the captured arguments when its scope recomposes.
internal class BottomButtonsContent1(
    private val `$rowScope`: RowScope,
    private val `$player`: Player,
    private val `$firstFocusRequester`: FocusRequester,
    private val `$secondFocusRequester`: FocusRequester,
    private val `$thirdFocusRequester`: FocusRequester,
    private val `$languageTracks`: LanguageTracks,
    private val `$buttonsCaptureFocus`: ButtonsCaptureFocus,
    private val `$onFirstActionTriggered`: () -> Unit,
    private val `$onSecondActionTriggered`: () -> Unit,
    private val `$isInControlsBackground`: Boolean,
    private val `$isInControlsPortrait`: Boolean,
    private val `$buttonOverrides`: Overrides,
    private val `$$changed`: Int,
    private val `$$changed1`: Int
) : Function2<Composer?, Int, Unit> {
    /**
     * The changed argument from the caller is ignored. The flags captured at the original call are
     * replayed instead, so skipping decisions match that call.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Bit 0 is set only on the first flags word, which forces the body to run. The second word
        // just goes through updateChangedFlags. Argument order must match BottomButtons exactly.
        BottomButtons(
            `$rowScope`,
            `$player`,
            `$firstFocusRequester`,
            `$secondFocusRequester`,
            `$thirdFocusRequester`,
            `$languageTracks`,
            `$buttonsCaptureFocus`,
            `$onFirstActionTriggered`,
            `$onSecondActionTriggered`,
            `$isInControlsBackground`,
            `$isInControlsPortrait`,
            `$buttonOverrides`,
            composer,
            updateChangedFlags(`$$changed` or 1),
            updateChangedFlags(`$$changed1`),
        )
    }
}
