/*
 * Shows the end screen's footer: an optional credits message above a see-credits button and a
 * play-next-episode button. The parent composable creates both focus requesters, lists them in a
 * FocusItemList and moves the first focus. It then passes all of this to EndScreenFooterButtons,
 * which gives each requester to its EndScreenButton. nextEpisodeVisible decides whether the
 * credits message and credits button exist at all, and the target platform decides whether the
 * buttons sit in a row or a column.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fi.welnevik.R

import se.tv4.nordicplayer.ui.FocusItemList

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun EndScreenRecommendationFooterManualActions(
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    creditsVisible: Boolean,
    nextEpisodeVisible: Boolean,
    onShowCreditsClick: () -> Unit,
    onNextEpisodeClick: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the factory is remembered; destructuring hands out new requesters
    val (seeCreditsButton, playNextButton) = remember { FocusRequester.createRefs() }

    // The credits slot is null exactly when EndScreenFooterButtons leaves the credits button out,
    // so the list only names requesters whose buttons are composed. For example,
    // nextEpisodeVisible = true gives [null, playNextButton].
    val focusItemsList: FocusItemList =
        FocusItemList(arrayOf(if (!nextEpisodeVisible) seeCreditsButton else null, playNextButton))

    // The constant key makes this run once, after the first composition, so a later change of
    // nextEpisodeVisible does not move focus again. Focus goes to whichever button this
    // composition shows.
    LaunchedEffect(null) {
        if (nextEpisodeVisible) {
            playNextButton.requestFocus()
        } else {
            seeCreditsButton.requestFocus()
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
    ) {
        if (!nextEpisodeVisible) {
            Text(
                text = stringResource(creditsMessage),
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        // EndScreenFooterButtons emits its buttons and spacer straight into the caller's layout.
        // On TV they therefore sit side by side in this Row, 12 dp below the message, and on other
        // platforms they stack in the Column.
        if (targetPlatform == TargetPlatform.TV) {
            Row(
                modifier = Modifier.padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 0.dp),
            ) {
                EndScreenFooterButtons(
                    creditsMessage = creditsMessage,
                    nextEpisodeMessage = nextEpisodeMessage,
                    seeCreditsButton = seeCreditsButton,
                    playNextEpisodeButton = playNextButton,
                    focusItemList = focusItemsList,
                    creditsVisible = creditsVisible,
                    nextEpisodeVisible = nextEpisodeVisible,
                    onShowCreditsClick = onShowCreditsClick,
                    onNextEpisodeClick = onNextEpisodeClick,
                )
            }
        } else {
            // This gives an 8 dp gap between the message and the buttons, which get fillMaxWidth
            // through the shared modifier.
            Spacer(modifier = Modifier.size(8.dp))
            EndScreenFooterButtons(
                modifier = Modifier.fillMaxWidth(),
                creditsMessage = creditsMessage,
                nextEpisodeMessage = nextEpisodeMessage,
                seeCreditsButton = seeCreditsButton,
                playNextEpisodeButton = playNextButton,
                focusItemList = focusItemsList,
                creditsVisible = creditsVisible,
                nextEpisodeVisible = nextEpisodeVisible,
                onShowCreditsClick = onShowCreditsClick,
                onNextEpisodeClick = onNextEpisodeClick,
            )
        }
    }
}

/**
 * Emits up to two buttons without a container of its own, so their direction follows the caller.
 * The single modifier is applied to each button, not to a group.
 */
@Composable
fun EndScreenFooterButtons(
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    seeCreditsButton: FocusRequester,
    playNextEpisodeButton: FocusRequester,
    focusItemList: FocusItemList,
    creditsVisible: Boolean,
    nextEpisodeVisible: Boolean,
    onShowCreditsClick: () -> Unit,
    onNextEpisodeClick: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (!nextEpisodeVisible) {
        EndScreenButton(
            modifier = modifier,
            labelRes = creditsMessage,
            onClick = onShowCreditsClick,
            focusRequester = seeCreditsButton,
            focusItemList = focusItemList,
        )
        Spacer(modifier = Modifier.size(8.dp))
    }

    // This button is always composed. creditsVisible only adds the play icon, and a click always
    // reports true to onNextEpisodeClick.
    EndScreenButton(
        modifier = modifier,
        labelRes = nextEpisodeMessage,
        iconRes = if (creditsVisible) R.drawable.ic_play_inverted_24dp else null,
        onClick = { onNextEpisodeClick(true) },
        focusRequester = playNextEpisodeButton,
        focusItemList = focusItemList,
    )
}
