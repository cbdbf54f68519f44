package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Restart lambda for EndScreenRecommendationFooterManualActions. It carries no episode total or
 * progress.
 */
class EndScreenRecommendationFooterManualLambda(
	val targetPlatform: TargetPlatform,
	val episodeIndex: Int,
	val seasonIndex: Int,
	val hasCredits: Boolean,
	val hasNextEpisode: Boolean,
	val onShowCreditsClick: Function0<Unit>,
	val onNextEpisodeClick: Function1<Boolean, Unit>,
	val modifier: Modifier,
	val changed: Int,
	val defaults: Int,
) : Function2<Composer?, Int, Unit> {
	override fun invoke(composer: Composer?, force: Int) {
		// Bit 0 of changed forces the replayed call to recompose.
		EndScreenRecommendationFooterManualActions(
			targetPlatform,
			episodeIndex,
			seasonIndex,
			hasCredits,
			hasNextEpisode,
			onShowCreditsClick,
			onNextEpisodeClick,
			modifier,
			composer,
			updateChangedFlags(changed or 1),
			defaults,
		)
	}
}
