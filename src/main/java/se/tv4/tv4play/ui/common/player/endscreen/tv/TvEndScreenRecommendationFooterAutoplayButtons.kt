/*
 * Lays out a TV end-screen row with an optional credits button followed by a countdown button that
 * plays the next episode. Which button is shown or active depends on isNextEpisodeVideoFocused.
 * Both buttons register with the shared focusItemList and take their focus requesters from the
 * caller.
 */
package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import fi.welnevik.R
import se.tv4.nordicplayer.ui.FocusItemList
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenButton
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenCountDownButton

/** Play next and show credits autoplay buttons for TV end screen */
@Composable
internal fun AutoplayButtons(
    modifier: Modifier,
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    autoplaySeconds: Int,
    seeCreditsButton: FocusRequester,
    playNextEpisodeButton: FocusRequester,
    focusItemList: FocusItemList,
    hasCredits: Boolean,
    isNextEpisodeVideoFocused: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Show the credits button unless the next episode video is focused
        if (!isNextEpisodeVideoFocused) {
            EndScreenButton(
                labelRes = creditsMessage,
                onClick = onShowCreditsClick,
                focusRequester = seeCreditsButton,
                focusItemList = focusItemList,
            )

            // The 12 dp gap is inside the condition, so no leading space is left when the credits
            // button is hidden.
            Spacer(modifier = Modifier.width(12.dp))
        }

        // The countdown is enabled only while the next episode video is focused, which is exactly
        // when the credits button is hidden. remember keyed on onPlayNextEpisode keeps one click
        // lambda across recompositions, and that lambda always passes false. The play icon appears
        // only when hasCredits is true.
        EndScreenCountDownButton(
            textRes = nextEpisodeMessage,
            seconds = autoplaySeconds,
            onClick = remember(onPlayNextEpisode) { { onPlayNextEpisode(false) } },
            focusRequester = playNextEpisodeButton,
            focusItemList = focusItemList,
            icon = if (hasCredits) R.drawable.ic_play_inverted_24dp else null,
            enabled = isNextEpisodeVideoFocused,
        )
    }
}
