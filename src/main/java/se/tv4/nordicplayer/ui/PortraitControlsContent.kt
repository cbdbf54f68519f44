package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks

// Runs PortraitControls again with the captured arguments when its scope recomposes.
internal class PortraitControlsContent(
    private val `$isInControlsBackground`: Boolean,
    private val `$videoTitle$delegate`: State<String?>,
    private val `$widthBias`: Float,
    private val `$heightBias`: Float,
    private val `$player`: Player,
    private val `$isLiveStream`: Boolean,
    private val `$onPlayerState`: () -> Unit,
    private val `$onBackButtonPressed`: () -> Unit,
    private val `$onFullScreenButtonCanHide`: () -> Unit,
    private val `$onFullScreenButtonNotHideable`: () -> Unit,
    private val `$languageTracks`: LanguageTracks,
    private val `$isInControlsPortrait`: Boolean,
    private val `$buttonOverrides`: Overrides,
    private val `$$changed`: Int,
    private val `$$changed1`: Int
) : Function2<Composer?, Int, Unit> {
    /**
     * The changed value passed in is ignored. Both captured flag words are replayed, and only the
     * first gets bit 0, which forces PortraitControls to run.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Passing the title State rather than its value lets PortraitControls read the latest
        // title. Width and height biases are replayed as captured numbers.
        PortraitControls(
            `$isInControlsBackground`,
            `$videoTitle$delegate`,
            `$widthBias`,
            `$heightBias`,
            `$player`,
            `$isLiveStream`,
            `$onPlayerState`,
            `$onBackButtonPressed`,
            `$onFullScreenButtonCanHide`,
            `$onFullScreenButtonNotHideable`,
            `$languageTracks`,
            `$isInControlsPortrait`,
            `$buttonOverrides`,
            composer,
            updateChangedFlags(`$$changed` or 1),
            updateChangedFlags(`$$changed1`),
        )
    }
}
