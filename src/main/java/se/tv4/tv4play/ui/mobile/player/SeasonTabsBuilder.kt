/*
 * Fills a lazy row with one focusable tab per season for the player's season picker, and wires
 * D-pad focus between the tabs and the episode list. SeasonTabsBuilder captures its state and,
 * when the list's content lambda runs, forwards that state together with the scope to
 * seasonTabsBuilder. Clicking a tab asks the view model to select and fetch that season. The tab
 * whose id matches the selected season shares the caller's seasonsFocusRequester and requests
 * focus when it enters composition.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import se.tv4.nordicplayer.ui.FocusableTabTextButton
import androidx.compose.ui.focus.FocusRequester
import se.tv4.tv4play.domain.model.content.series.Season
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerEpisodesViewModel

class SeasonTabsBuilder(
    private val seasons: List<Season>,
    private val trackingPageName: String?,
    private val seasonsFocusRequester: FocusRequester,
    private val selectedSeason: Season?,
    private val playingSeason: Season?,
    private val episodesFocusRequester: FocusRequester,
    private val viewModel: PlayerEpisodesViewModel,
) : (LazyListScope) -> Unit {
    /**
     * Used as the LazyRow or LazyColumn content lambda, so this runs every time the list rebuilds
     * its item set.
     */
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

/**
 * Adds one tab per season to [scope]. The selected tab takes [seasonsFocusRequester], which the
 * episode row targets on FOCUS_UP; the first and last tabs keep focus inside the row, and down
 * moves to the episodes.
 */
internal fun seasonTabsBuilder(
    scope: LazyListScope,
    seasons: List<Season>,
    trackingPageName: String?,
    seasonsFocusRequester: FocusRequester,
    selectedSeason: Season?,
    playingSeason: Season?,
    episodesFocusRequester: FocusRequester,
    viewModel: PlayerEpisodesViewModel,
) {
    // Computed once per build so each item can tell whether it sits at either end. With an empty
    // list both are null and no items are added.
    val firstSeason = seasons.firstOrNull()
    val lastSeason = seasons.lastOrNull()
    // Keying by season id ties each tab's remembered requester and effect to its season when the
    // list changes. A lazy list rejects duplicate keys, so season ids must be unique.
    scope.items(seasons, key = { season -> season.id }) { season ->
        val isSelected = season.id == selectedSeason?.id
        // The selected tab reuses the shared requester so code outside the row can focus it. Any
        // other tab gets its own requester, remembered so that it survives recomposition.
        val focusRequester =
            if (isSelected) {
                seasonsFocusRequester
            } else {
                remember { FocusRequester() }
            }
        FocusableTabTextButton(
            onClick = { viewModel.selectAndFetchSeason(season.id) },
            modifier = Modifier
                .padding(end = 4.dp)
                .focusRequester(focusRequester)
                .focusProperties {
                    // Pointing left at the tab's own requester keeps focus on the first tab
                    // instead of leaving the row. The right-hand check does the same for the last
                    // tab, and with a single season both apply.
                    if (season == firstSeason) {
                        left = focusRequester
                    }
                    if (season == lastSeason) {
                        right = focusRequester
                    }
                    // Down always goes to the episode list, whichever tab is focused.
                    down = episodesFocusRequester
                },
            selected = isSelected,
        ) {
            Text(
                text = season.title,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        if (isSelected) {
            // Keyed on Unit, the effect runs once when this tab enters composition as the selected
            // one, not on every recomposition. It is cancelled when selection moves away and
            // starts again if the tab becomes selected later.
            LaunchedEffect(Unit) {
                seasonsFocusRequester.requestFocus()
            }
        }
    }
}
