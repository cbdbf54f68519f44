package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.ui.tv.ButtonsCaptureFocus

// Runs BottomButtons again with the captured arguments when its scope recomposes.
internal class BottomButtonsContent3(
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
     * The incoming changed value is unused. Both stored flag words from the first call are
     * replayed, so BottomButtons sees the same change state as before.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Only the first word gets bit 0, which forces a rerun instead of a skip. Arguments follow
        // BottomButtons' parameter order one to one.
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
