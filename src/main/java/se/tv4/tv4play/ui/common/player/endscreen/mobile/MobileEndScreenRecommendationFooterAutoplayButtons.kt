/*
 * Lays out the mobile autoplay footer as a bottom-arranged column: a see-credits button, an 8dp
 * gap, then a countdown button that plays the next episode. Each button gets its own
 * FocusRequester plus the shared FocusItemList. The caller owns all focus and visibility state.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import fi.welnevik.R
import se.tv4.nordicplayer.ui.FocusItemList
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenButton
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenCountDownButton

@Composable
fun RecommendationFooterAutoplayButtons(
    modifier: Modifier,
    @StringRes creditsButtonTextResId: Int,
    autoplayStartText: Int,
    autoplaySeconds: Int,
    seeCreditsButton: FocusRequester,
    playNextEpisodeButton: FocusRequester,
    focusItemList: FocusItemList,
    isPremium: Boolean,
    isVisible: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        // When isVisible is true this button is drawn at alpha 0. Alpha does not remove it from
        // layout, so it keeps its slot and the countdown button below does not shift.
        EndScreenButton(
            creditsButtonTextResId,
            onShowCreditsClick,
            seeCreditsButton,
            focusItemList,
            Modifier.fillMaxWidth(1f).alpha(if (isVisible) 0f else 1f)
        )

        Spacer(modifier = Modifier.height(8.dp))

        EndScreenCountDownButton(
            autoplayStartText,
            autoplaySeconds,
            { onPlayNextEpisode(false) },
            playNextEpisodeButton,
            focusItemList,
            Modifier.fillMaxWidth(1f),
            if (isPremium) R.drawable.ic_play_inverted_24dp else null,
            isVisible,
        )
    }
}
