package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/**
 * Holds the countdown's arguments so it can be called again with the same values; the Int passed
 * to invoke is ignored.
 */
class EndScreenAutoplayTextCountDownLambda(
    val initialSeconds: Int,
    val durationSeconds: Int,
    val onAutoPlayCountDownFinished: (Any?) -> Unit,
    val countdownLabel: String,
    val changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, ignored: Int) {
        EndScreenAutoplayTextCountDown(
            initialSeconds,
            durationSeconds,
            onAutoPlayCountDownFinished,
            countdownLabel,
            composer,
            updateChangedFlags(changed or 1)
        )
    }
}
