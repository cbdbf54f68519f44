package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import se.tv4.tv4play.ui.common.player.endscreen.tv.Footer

/**
 * Restart lambda shared by [EndScreenRecommendationFooterActions] (mode 0) and the TV [Footer] (mode 1).
 * [platformOrSubtitle] holds the target platform in mode 0 and an extra text in mode 1.
 */
class EndScreenRecommendationFooterLambda : Function2<Composer?, Int, Unit> {
	val mode: Int
	val modifier: Modifier
	val episodeIndex: Int
	val seasonIndex: Int
	val totalEpisodes: Int
	val progress: Int?
	val title: String?
	val platformOrSubtitle: Any?
	val hasCredits: Boolean
	val hasNextEpisode: Boolean
	val onShowCreditsClick: Function0<Unit>
	val onPlayNextEpisode: Function1<Boolean, Unit>
	val changed: Int
	/**
	 * Second changed mask for the parameters past those the first mask covers. Only the first mask
	 * gets the force bit in invoke.
	 */
	val changed1: Int
	val defaults: Int

	/**
	 * Builds mode 1 (TV Footer). Parameters follow Footer's order, with subtitle held in
	 * platformOrSubtitle.
	 */
	constructor(
		modifier: Modifier,
		episodeIndex: Int,
		seasonIndex: Int,
		totalEpisodes: Int,
		progress: Int?,
		title: String?,
		subtitle: String?,
		hasCredits: Boolean,
		hasNextEpisode: Boolean,
		onShowCreditsClick: Function0<Unit>,
		onPlayNextEpisode: Function1<Boolean, Unit>,
		changed: Int,
		changed1: Int,
		defaults: Int,
	) {
		mode = 1
		this.modifier = modifier
		this.episodeIndex = episodeIndex
		this.seasonIndex = seasonIndex
		this.totalEpisodes = totalEpisodes
		this.progress = progress
		this.title = title
		platformOrSubtitle = subtitle
		this.hasCredits = hasCredits
		this.hasNextEpisode = hasNextEpisode
		this.onShowCreditsClick = onShowCreditsClick
		this.onPlayNextEpisode = onPlayNextEpisode
		this.changed = changed
		this.changed1 = changed1
		this.defaults = defaults
	}

	/**
	 * Builds mode 0. Parameters follow EndScreenRecommendationFooterActions' order, with the
	 * platform held in platformOrSubtitle.
	 */
	constructor(
		targetPlatform: TargetPlatform,
		episodeIndex: Int,
		seasonIndex: Int,
		totalEpisodes: Int,
		progress: Int?,
		title: String?,
		hasCredits: Boolean,
		hasNextEpisode: Boolean,
		onShowCreditsClick: Function0<Unit>,
		onPlayNextEpisode: Function1<Boolean, Unit>,
		modifier: Modifier,
		changed: Int,
		changed1: Int,
		defaults: Int,
	) {
		mode = 0
		platformOrSubtitle = targetPlatform
		this.episodeIndex = episodeIndex
		this.seasonIndex = seasonIndex
		this.totalEpisodes = totalEpisodes
		this.progress = progress
		this.title = title
		this.hasCredits = hasCredits
		this.hasNextEpisode = hasNextEpisode
		this.onShowCreditsClick = onShowCreditsClick
		this.onPlayNextEpisode = onPlayNextEpisode
		this.modifier = modifier
		this.changed = changed
		this.changed1 = changed1
		this.defaults = defaults
	}

	override fun invoke(composer: Composer?, force: Int) {
		// The cast of platformOrSubtitle throws ClassCastException if mode doesn't match the
		// constructor used. Bit 0 on changed forces recomposition.
		when (mode) {
			0 ->
				EndScreenRecommendationFooterActions(
					platformOrSubtitle as TargetPlatform,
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
			else ->
				Footer(
					modifier,
					episodeIndex,
					seasonIndex,
					totalEpisodes,
					progress,
					title,
					platformOrSubtitle as String?,
					hasCredits,
					hasNextEpisode,
					onShowCreditsClick,
					onPlayNextEpisode,
					composer,
					updateChangedFlags(changed or 1),
					updateChangedFlags(changed1),
					defaults,
				)
		}
	}
}
