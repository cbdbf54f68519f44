package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.MutableState
import se.tv4.tv4play.ui.tv.page.adapters.EpisodesPanelAdapter

/** Passes non-empty item lists to the adapter and updates the visibility state. */
internal class SeasonEpisodesCollector(
    private val adapter: EpisodesPanelAdapter,
    private val visible: MutableState<Boolean>,
) {
    operator fun invoke(items: List<EpisodesPanelAdapter.EpisodePanelItem>) {
        // An empty list leaves the adapter's previous items in place; they are hidden only through
        // the visibility state.
        if (items.isNotEmpty()) {
            adapter.submitList(items)
        }
        visible.value = items.isNotEmpty()
    }
}
