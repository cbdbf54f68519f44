/*
 * Builds the mobile end-screen overlay that recommends other titles with a countdown. A Box styled
 * by creditsOverlayModifier(isVisible) stacks the recommendation header at the top-left and the
 * footer actions pinned to the bottom-left. The same isVisible flag goes to both the overlay
 * modifier and the footer. The callbacks pass straight through, and no state is kept here.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenRecommendationFooterActions
import se.tv4.tv4play.ui.common.player.endscreen.MobileEndScreenRecommendationHeader
import se.tv4.tv4play.ui.common.player.endscreen.creditsOverlayModifier
import se.tv4.tv4play.ui.common.util.device.targetPlatform

/**
 * The three message Ints and countdownSeconds are forwarded unchanged to the footer. onClose
 * reaches only the header, while the credits and recommended-titles callbacks reach only the
 * footer.
 */
@Composable
fun ProgramRecommendationCountdown(
    creditsMessage: Int,
    titlesMessage: Int,
    countdownMessage: Int,
    countdownSeconds: Int,
    isVisible: Boolean,
    onShowCreditsClick: () -> Unit,
    onOpenRecommendedTitles: (Boolean) -> Unit,
    onClose: () -> Unit,
) {
    Box(
        modifier = creditsOverlayModifier(isVisible),
        contentAlignment = Alignment.TopStart
    ) {
        // Box draws children in declaration order, so the footer, added next, is drawn over the
        // header wherever they overlap.
        MobileEndScreenRecommendationHeader(onClose = onClose)
        // The footer always gets creditsVisible = false here. Padding is 16dp horizontally and 32dp
        // vertically.
        EndScreenRecommendationFooterActions(
            LocalContext.current.targetPlatform(),
            creditsMessage,
            titlesMessage,
            countdownMessage,
            countdownSeconds,
            null,
            false,
            isVisible,
            onShowCreditsClick,
            onOpenRecommendedTitles,
            modifier = Modifier
                .fillMaxWidth(1f)
                .align(Alignment.BottomStart)
                .padding(16.dp, 32.dp)
        )
    }
}
