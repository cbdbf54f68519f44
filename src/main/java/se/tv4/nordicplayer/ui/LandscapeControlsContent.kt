package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks

// Runs LandscapeControls again with the captured arguments when its scope recomposes.
internal class LandscapeControlsContent(
    private val `$isInControlsBackground`: Boolean,
    private val `$videoTitle$delegate`: State<String?>,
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
     * Ignores the passed changed value and replays both stored flag words. Only the first gets bit
     * 0, which forces the body to run.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        // The title goes in as the State itself, not its value. LandscapeControls therefore reads
        // the current title when it runs, not the one from capture time.
        LandscapeControls(
            `$isInControlsBackground`,
            `$videoTitle$delegate`,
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
