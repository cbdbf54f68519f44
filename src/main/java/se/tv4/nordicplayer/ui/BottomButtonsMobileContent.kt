package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks

// Runs BottomButtonsMobile again with the captured arguments when its scope recomposes.
internal class BottomButtonsMobileContent(
    private val `$languageTracks`: LanguageTracks,
    private val `$onFirstActionTriggered`: () -> Unit,
    private val `$onSecondActionTriggered`: () -> Unit,
    private val `$isInControlsPortrait`: Boolean,
    private val `$player`: Player,
    private val `$buttonOverrides`: Overrides,
    private val `$isInControlsBackground`: Boolean,
    private val `$$changed`: Int
) : Function2<Composer?, Int, Unit> {
    /**
     * The incoming changed value is unused. The stored $$changed is replayed with bit 0 set, so
     * BottomButtonsMobile runs instead of skipping.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        // A single flags word covers all seven arguments, given in BottomButtonsMobile's order.
        BottomButtonsMobile(
            `$languageTracks`,
            `$onFirstActionTriggered`,
            `$onSecondActionTriggered`,
            `$isInControlsPortrait`,
            `$player`,
            `$buttonOverrides`,
            `$isInControlsBackground`,
            composer,
            updateChangedFlags(`$$changed` or 1),
        )
    }
}
