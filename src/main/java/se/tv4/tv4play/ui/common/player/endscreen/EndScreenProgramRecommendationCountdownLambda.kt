package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/**
 * Restart lambda that replays EndScreenProgramRecommendationCountdown with its captured arguments.
 */
class EndScreenProgramRecommendationCountdownLambda(
	val targetPlatform: TargetPlatform,
	val titleRes: Int,
	val subtitleRes: Int,
	val countdownSeconds: Int,
	val remainingSeconds: Int,
	val onOpenRecommendedTitles: (String) -> Unit,
	val onCountdownFinished: () -> Unit,
	val onUserInteraction: () -> Unit,
	val changed: Int,
	val defaults: Int,
) : Function2<Composer?, Int, Unit> {
	override fun invoke(composer: Composer?, force: Int) {
		// Bit 0 of changed forces the replayed call to recompose.
		EndScreenProgramRecommendationCountdown(
			targetPlatform,
			titleRes,
			subtitleRes,
			countdownSeconds,
			remainingSeconds,
			onOpenRecommendedTitles,
			onCountdownFinished,
			onUserInteraction,
			composer,
			updateChangedFlags(changed or 1),
			defaults,
		)
	}
}
