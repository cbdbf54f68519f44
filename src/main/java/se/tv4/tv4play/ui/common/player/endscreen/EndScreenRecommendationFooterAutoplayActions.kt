/*
 * Lays out the end screen's autoplay footer: a countdown text on top, with the credits and
 * play-next buttons below it. TV uses the TV button row, and other platforms use the mobile one.
 * Both branches share the same two focus requesters and the same focus list. Focus goes to the
 * play-next button once, when the footer first composes.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import se.tv4.nordicplayer.ui.FocusItemList
import se.tv4.tv4play.ui.common.player.endscreen.mobile.RecommendationFooterAutoplayButtons
import se.tv4.tv4play.ui.common.player.endscreen.tv.AutoplayButtons

/**
 * The footer while the next episode starts by itself: the countdown text above the credits and
 * countdown buttons. When the countdown runs out, [onPlayNextEpisode] gets false (not a manual
 * choice); a click on the countdown button also reports false.
 */
@Composable
fun EndScreenRecommendationFooterAutoplayActions(
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    autoplayMessage: Int,
    autoplaySeconds: Int,
    autoPlayFormat: String?,
    creditsVisible: Boolean,
    nextEpisodeVisible: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keeps the same two requesters across recompositions, so the focus list and the
    // launched effect keep pointing at the buttons that are laid out.
    val (seeCreditsButton, playNextButton) = remember { FocusRequester.createRefs() }
    // As in the manual footer, the credits button takes a focus slot only while it is shown.
    val focusItemList = FocusItemList(arrayOf(if (!nextEpisodeVisible) seeCreditsButton else null, playNextButton))

    // The constant key makes this run once when the footer enters composition, not on every
    // recomposition.
    LaunchedEffect(null) {
        playNextButton.requestFocus()
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
    ) {
        // The countdown text receives onPlayNextEpisode itself, so its expiry does not depend on
        // either button being shown.
        EndScreenAutoplayTextCountDown(autoplayMessage, autoplaySeconds, onPlayNextEpisode, autoPlayFormat)

        // On TV the buttons sit in a row 12 dp below the text. Other platforms use an 8 dp spacer
        // and a full-width row instead.
        if (targetPlatform == TargetPlatform.TV) {
            Row(
                modifier = Modifier.padding(top = 12.dp),
            ) {
                AutoplayButtons(
                    Modifier,
                    creditsMessage,
                    nextEpisodeMessage,
                    autoplaySeconds,
                    seeCreditsButton,
                    playNextButton,
                    focusItemList,
                    creditsVisible,
                    nextEpisodeVisible,
                    onShowCreditsClick,
                    onPlayNextEpisode,
                )
            }
        } else {
            Spacer(modifier = Modifier.size(8.dp))
            // Takes the same arguments in the same order as the TV call; only the modifier
            // differs.
            RecommendationFooterAutoplayButtons(
                Modifier.fillMaxWidth(),
                creditsMessage,
                nextEpisodeMessage,
                autoplaySeconds,
                seeCreditsButton,
                playNextButton,
                focusItemList,
                creditsVisible,
                nextEpisodeVisible,
                onShowCreditsClick,
                onPlayNextEpisode,
            )
        }
    }
}
