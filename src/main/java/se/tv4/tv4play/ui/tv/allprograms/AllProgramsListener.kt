/*
 * Turns one callback into two behaviours picked by kind: kind 0 treats its argument as an
 * impression list and sends the new ones to tracking, and any other kind treats it as an
 * AllProgramsState and renders it into the fragment's views. For ShowPrograms, each program grid
 * panel on the page becomes one row of program cards, and a load-more item is added when paging
 * reports more. Loading and Error only toggle the loading background. Every branch reads the
 * fragment's binding, so the listener must run only while that view exists.
 */
package se.tv4.tv4play.ui.tv.allprograms

import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.player.endscreen.EndScreenClickAction
import se.tv4.tv4play.ui.mobile.search.clips.ClickActionLambda
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4play.ui.tv.lists.program.model.TV4ProgramListItem
import se.tv4.tv4play.domain.model.content.panel.ProgramGridPanel
import se.tv4.tv4playtab.databinding.FragmentTvAllProgramsBinding

// kind 0 handles impression lists, any other kind handles AllProgramsState updates
class AllProgramsListener(val fragment: AllProgramsFragment, val kind: Int) : (Any?) -> Unit
{
    override fun invoke(p1: Any?) {
        when (this.kind) {
            0 -> {
                // The cast checks only that the argument is a List, so the elements are not
                // checked and a non-list value throws ClassCastException.
                val impressions = p1 as List<*>
                // Only the list returned by the impression cache's filterNewImpressions goes to
                // trackImpressionEvents, so an empty result sends an empty list.
                this.fragment.trackingManager.value.trackImpressionEvents(
                    this.fragment.impressionCache.value.filterNewImpressions(impressions),
                )
            }
            else -> {
                val allProgramsState = p1 as AllProgramsViewModel.AllProgramsState
                // Error shows no error view; it only hides the loading background.
                when (allProgramsState) {
                    is AllProgramsViewModel.AllProgramsState.ShowPrograms -> {
                        // The non-null assertion throws if the state arrives after the fragment's
                        // view binding has been cleared.
                        val binding: FragmentTvAllProgramsBinding =
                            this.fragment.binding!!
                        // Panels of any other type are dropped before indexing, so panelIndex
                        // counts grid panels only: with [grid A, other, grid B], B gets index 1.
                        val panels: List<ProgramGridPanel> =
                            allProgramsState.page.content.panels.filterIsInstance<ProgramGridPanel>()
                        val items =
                            panels.mapIndexed { panelIndex, panel ->
                                val programs = panel.items
                                // Each asset becomes a card tagged with its panel id and primary
                                // image URL. Its two click handlers capture the panel and the
                                // asset, and the first also captures the row index.
                                val programGridItems: List<TV4ProgramListItem> =
                                    programs.map { asset ->
                                        TV4ProgramListItem(
                                            panel.id,
                                            asset,
                                            asset.images.primary().url(),
                                            EndScreenClickAction(
                                                this.fragment,
                                                panel,
                                                asset,
                                                panelIndex,
                                                1,
                                            ),
                                            ClickActionLambda(
                                                3,
                                                this.fragment,
                                                panel,
                                                asset,
                                            ),
                                        )
                                    }
                                TV4MultipleListItem.TV4MultipleListProgramsGridItem(
                                    panel.id,
                                    programGridItems,
                                    panel.title,
                                )
                            }
                        // When paging has more, one load-more sentinel follows the rows, so three
                        // grid panels give four list items.
                        val displayItems: List<TV4MultipleListItem> =
                            if (allProgramsState.page.panelGroup.paging.hasMore) {
                                items +
                                    TV4MultipleListItem.TV4MultipleListLoadMoreItem.loadMore
                            } else {
                                items
                            }
                        // isFreshLoad is forwarded so the list view can tell a new page load from
                        // an appended one.
                        binding.listView.setItems(displayItems, allProgramsState.isFreshLoad)
                        // The loading background is hidden once content is shown, whether the load
                        // was fresh or appended.
                        setVisible(binding.backgroundLayout.background, false)
                        // Focus moves into the list only on a fresh load, so appending later pages
                        // leaves the current focus in place.
                        if (allProgramsState.isFreshLoad) {
                            binding.listView.requestFocus()
                        }
                    }

                    is AllProgramsViewModel.AllProgramsState.Loading -> {
                        val binding: FragmentTvAllProgramsBinding =
                            this.fragment.binding!!
                        setVisible(binding.backgroundLayout.background, true)
                    }

                    is AllProgramsViewModel.AllProgramsState.Error -> {
                        val binding: FragmentTvAllProgramsBinding =
                            this.fragment.binding!!
                        setVisible(binding.backgroundLayout.background, false)
                    }
                }
            }
        }
    }
}
