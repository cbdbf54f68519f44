package se.tv4.tv4play.ui.mobile.player

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.focus.FocusRequester
import se.tv4.tv4play.domain.model.content.series.Season
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerEpisodesViewModel

/**
 * Binds the season tab arguments so the builder can be handed over as lazy list content. Each call
 * adds the tabs to the scope it is given.
 */
class SeasonTabsBuilder(
    private val seasons: List<Season>,
    private val trackingPageName: String?,
    private val seasonsFocusRequester: FocusRequester,
    private val selectedSeason: Season?,
    private val playingSeason: Season?,
    private val episodesFocusRequester: FocusRequester,
    private val viewModel: PlayerEpisodesViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        return seasonTabsBuilder(
            scope = scope,
            seasons = seasons,
            trackingPageName = trackingPageName,
            seasonsFocusRequester = seasonsFocusRequester,
            selectedSeason = selectedSeason,
            playingSeason = playingSeason,
            episodesFocusRequester = episodesFocusRequester,
            viewModel = viewModel,
        )
    }
}
