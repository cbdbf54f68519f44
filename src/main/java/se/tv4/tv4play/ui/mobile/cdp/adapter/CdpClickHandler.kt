/*
 * Routes two-argument list callbacks to the adapter, view holder or fragment that owns them. Each
 * instance holds one target and an integer action. invoke casts the target and both arguments to
 * the types that action expects, then calls the matching method. The target and the argument order
 * must therefore match the action, or a ClassCastException is thrown. The actions cover season
 * selection, elimination and survey poll votes, channel tableau clicks, the clips show-all link
 * and clicks on search results.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter

import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.poll.ActiveContestant
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOption
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.EliminationPollViewHolder
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.SurveyPollViewHolder
import se.tv4.tv4play.ui.mobile.channels.ChannelsTableauFragment
import se.tv4.tv4play.ui.mobile.clips.adapters.ClipsPageAdapter
import se.tv4.tv4play.ui.mobile.search.all.SearchAllResultsFragment
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4play.ui.mobile.search.programs.SearchProgramResultsFragment
import se.tv4.tv4play.ui.mobile.search.sports.SearchSportEventResultsFragment
import se.tv4.tv4play.ui.mobile.search.suggestions.SearchSuggestionsFragment

// Two-argument callbacks shared by several screens; [action] selects the target and its handler
internal class CdpClickHandler(
    private val target: Any,
    private val action: Int
) : Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        when (action) {
            0 -> {
                val adapter = target as CdpSeasonSelectorAdapter
                // The season selector reports the clicked position first and the panel id second.
                val position = p1 as Int
                val panelId = p2 as String
                // The old position must be read before the assignment. notifyItemChanged then gets
                // the previous position first and the new one second.
                val previousPosition = adapter.selectedIndex
                adapter.selectedIndex = position
                adapter.notifyItemChanged(previousPosition)
                adapter.notifyItemChanged(adapter.selectedIndex)
                // Picking the season that is already selected still notifies that row twice and
                // forwards the panel id again.
                adapter.onSeasonSelected(panelId)
            }
            1 -> {
                val holder = target as EliminationPollViewHolder
                // ContestantListAdapter reports the contestant first and the poll id second.
                val contestant = p1 as ActiveContestant
                val pollId = p2 as String
                // The contestant is voted for through its option id.
                holder.onContestantSelected(pollId, contestant.optionId)
            }
            2 -> {
                val holder = target as SurveyPollViewHolder
                // Survey callbacks use the opposite order from elimination votes: the poll id
                // comes first, then the option, and only the option's id is sent on.
                val pollId = p1 as String
                val option = p2 as SurveyPollOption
                holder.onOptionSelected(pollId, option.id)
            }
            3 -> {
                val fragment = target as ChannelsTableauFragment
                val clickedAssetId = p1 as String
                val isLiveClick = p2 as Boolean
                // A live click starts playback of the clicked asset at once and tags the source
                // with the tableau path. Any other click only changes the channel shown in the
                // schedule.
                if (isLiveClick) {
                    fragment.playerLauncher.launch(
                        fragment.requireContext(),
                        clickedAssetId,
                        true,
                        pagePanelSource = PagePanelSource.fromPath("/channels/tableau")
                    )
                } else {
                    // The channel is stored before the date check, so it is kept even when no date
                    // is selected and no guide is loaded.
                    fragment.viewModel.selectedChannelId = clickedAssetId
                    fragment.viewModel.selectedDate?.let {
                        fragment.viewModel.loadEpgForChannelOnDate(clickedAssetId, it)
                    }
                }
            }
            4 -> {
                val adapter = target as ClipsPageAdapter
                val panelId = p1 as String
                val assetId = p2 as String
                adapter.onOpenShowAllClick(panelId)
            }
            5 -> {
                val fragment = target as SearchAllResultsFragment
                val item = p1 as SearchItem
                // Here and in the suggestions case the click event may be null. The program and
                // sport cases cast it as non-null, so a null event there throws.
                val clickEventData = p2 as ClickEvent?
                fragment.searchViewModel.clickItem(fragment.requireContext(), item, clickEventData)
            }
            6 -> {
                val fragment = target as SearchProgramResultsFragment
                val item = p1 as SearchItem.SearchProgramItem
                val clickEventData = p2 as ClickEvent
                fragment.searchViewModel.clickItem(fragment.requireContext(), item, clickEventData)
            }
            7 -> {
                val fragment = target as SearchSportEventResultsFragment
                val item = p1 as SearchItem.SearchSportEventItem
                val clickEventData = p2 as ClickEvent
                // Sport event clicks go through the fragment's viewModel rather than a
                // searchViewModel.
                fragment.viewModel.clickItem(fragment.requireContext(), item, clickEventData)
            }
            else -> {
                val fragment = target as SearchSuggestionsFragment
                val item = p1 as SearchItem
                val clickEventData = p2 as ClickEvent?
                fragment.searchViewModel.clickItem(fragment.requireContext(), item, clickEventData)
            }
        }
    }
}
