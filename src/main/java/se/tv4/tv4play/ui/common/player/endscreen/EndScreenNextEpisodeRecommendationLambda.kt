package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/**
 * Restart lambda that replays EndScreenNextEpisodeRecommendation with its captured arguments.
 */
class EndScreenNextEpisodeRecommendationLambda(
	val targetPlatform: TargetPlatform,
	val episodeIndex: Int,
	val seasonIndex: Int,
	val totalEpisodes: Int,
	val progress: Int?,
	val title: String?,
	val onPlayNextEpisode: Function1<Boolean, Unit>,
	val onShowCreditsClick: Function0<Unit>,
	val onUserInteraction: Function0<Unit>,
	val changed: Int,
	val defaults: Int,
) : Function2<Composer?, Int, Unit> {
	override fun invoke(composer: Composer?, force: Int) {
		// Bit 0 of changed forces the replayed call to recompose rather than skip.
		EndScreenNextEpisodeRecommendation(
			targetPlatform,
			episodeIndex,
			seasonIndex,
			totalEpisodes,
			progress,
			title,
			onPlayNextEpisode,
			onShowCreditsClick,
			onUserInteraction,
			composer,
			updateChangedFlags(changed or 1),
			defaults,
		)
	}
}
