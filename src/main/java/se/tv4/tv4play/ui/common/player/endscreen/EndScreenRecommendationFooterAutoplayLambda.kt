package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Restart lambda for EndScreenRecommendationFooterAutoplayActions. Here progress is non-null,
 * unlike in the other footer lambdas.
 */
class EndScreenRecommendationFooterAutoplayLambda(
	val targetPlatform: TargetPlatform,
	val episodeIndex: Int,
	val seasonIndex: Int,
	val totalEpisodes: Int,
	val progress: Int,
	val title: String?,
	val hasCredits: Boolean,
	val hasNextEpisode: Boolean,
	val onShowCreditsClick: Function0<Unit>,
	val onPlayNextEpisode: Function1<Boolean, Unit>,
	val modifier: Modifier,
	val changed: Int,
	val changed1: Int,
	val defaults: Int,
) : Function2<Composer?, Int, Unit> {
	/**
	 * Only the first changed mask gets the force bit; changed1 is passed through
	 * updateChangedFlags unchanged otherwise.
	 */
	override fun invoke(composer: Composer?, force: Int) {
		EndScreenRecommendationFooterAutoplayActions(
			targetPlatform,
			episodeIndex,
			seasonIndex,
			totalEpisodes,
			progress,
			title,
			hasCredits,
			hasNextEpisode,
			onShowCreditsClick,
			onPlayNextEpisode,
			modifier,
			composer,
			updateChangedFlags(changed or 1),
			updateChangedFlags(changed1),
			defaults,
		)
	}
}
