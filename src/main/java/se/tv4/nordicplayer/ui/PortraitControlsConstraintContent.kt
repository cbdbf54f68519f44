/*
 * Lays out the portrait player screen in a ConstraintLayout: the player view always appears at a
 * fixed height, shifted down from the top by playerTopMargin, while showControls adds a top bar at
 * the very top and a column of controls attached to the player's bottom edge. The top bar and the
 * player are each linked to the parent top rather than to each other, so the margin alone sets how
 * much room sits above the player. Inside the controls column, the play controls come first, then
 * the time bar and the bottom buttons, grouped in a centred inner column.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout

import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.video.PlayVideo

@Suppress("LongParameterList")
@Composable
internal fun PortraitControls(
    showControls: Boolean,
    title: State<PlayVideo?>,
    playerHeight: Dp,
    playerTopMargin: Dp,
    player: Player,
    showScrubButtons: Boolean,
    onSettingsClick: () -> Unit,
    onBack: () -> Unit,
    onTracksClick: () -> Unit,
    onSeek: () -> Unit,
    languageTracks: LanguageTracks,
    showRotateButton: Boolean,
    overrides: Overrides,
) {
    ConstraintLayout {
        // All three refs are created on every composition, even when showControls is false; unused
        // refs are just never constrained.
        val (topBar, playerView, controls) = createRefs()
        if (showControls) {
            TopArea(
                title,
                onBack,
                Modifier.constrainAs(topBar) { top.linkTo(parent.top) },
                overrides,
            )
        }
        // Composed unconditionally, so hiding the controls never removes or re-creates the player
        // view; only its siblings come and go.
        PlayerView(
            player,
            Modifier
                .fillMaxWidth()
                .height(playerHeight)
                .constrainAs(playerView) { top.linkTo(parent.top, margin = playerTopMargin) },
        )
        // Linking to playerView.bottom keeps the controls following any change in playerHeight or
        // playerTopMargin, with no fixed offset to update.
        if (showControls) {
            // Controls are placed directly below the player
            Column(
                modifier =
                    Modifier
                        .padding(start = 4.dp, top = 0.dp, end = 4.dp)
                        .constrainAs(controls) { top.linkTo(playerView.bottom) },
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Fills the column width so scrub and play buttons can spread across it, while its
                // height follows its content.
                PlayControls(
                    showScrubButtons,
                    player,
                    Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                )
                // Nested column keeps the time bar and bottom buttons together as one centred
                // block under the play controls.
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    TimeBar(player, false, onSeekWhenDisabled = onSeek)
                    BottomButtonsMobile(
                        languageTracks,
                        onTracksClick,
                        onSettingsClick,
                        showRotateButton,
                        player,
                        overrides,
                        true,
                    )
                }
            }
        }
    }
}
