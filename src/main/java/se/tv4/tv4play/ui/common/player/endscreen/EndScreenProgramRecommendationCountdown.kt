/*
 * Shows the TV or the mobile program-recommendation countdown inside NordicTheme, chosen by
 * targetPlatform. A remembered isShowOnSeenShowing flag starts false and is set by a wrapped
 * onCountdownEnd handler, and both layouts receive the flag and that handler.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import se.tv4.tv4play.ui.common.player.endscreen.mobile.ProgramRecommendationCountdown
import se.tv4.tv4play.ui.common.player.endscreen.tv.ProgramRecommendationCountdown as TvProgramRecommendationCountdown
import se.tv4.tv4play.ui.common.theme.NordicTheme

@Composable
fun EndScreenProgramRecommendationCountdown(
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    titlesMessage: Int,
    countdownMessage: Int,
    countdownSeconds: Int,
    onOpenRecommendedTitles: (Boolean) -> Unit,
    onDismiss: () -> Unit = {},
    onCountdownEnd: () -> Unit = {},
) {
    // Remembered across recompositions, so once set it stays true while this composable remains in
    // the composition.
    var isShowOnSeenShowing by remember { mutableStateOf(false) }

    NordicTheme(targetPlatform) {
        // Keyed on onCountdownEnd, so a new callback rebuilds the lambda; onCountdownEnd runs
        // before the flag is set.
        val showOnSeenClickHandler = remember(onCountdownEnd) {
            {
                onCountdownEnd()
                isShowOnSeenShowing = true
            }
        }
        if (targetPlatform == TargetPlatform.TV) {
            TvProgramRecommendationCountdown(
                creditsMessage,
                titlesMessage,
                countdownMessage,
                countdownSeconds,
                isShowOnSeenShowing,
                showOnSeenClickHandler,
                onOpenRecommendedTitles,
            )
        } else {
            // Only the mobile layout takes onDismiss, which defaults to a no-op.
            ProgramRecommendationCountdown(
                creditsMessage,
                titlesMessage,
                countdownMessage,
                countdownSeconds,
                isShowOnSeenShowing,
                showOnSeenClickHandler,
                onOpenRecommendedTitles,
                onDismiss,
            )
        }
    }
}
