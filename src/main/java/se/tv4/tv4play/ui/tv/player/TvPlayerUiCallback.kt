/*
 * Groups four unrelated UI callbacks in one function object, where kind decides how owner, capture
 * and the argument are cast and used. Kind 0 fills a channel selector from a channel-list state
 * and focuses the playing channel. Kind 1 shows a poll's automatic-open setting. Kind 2 clears a
 * search model's load-more job. Any other kind stores a fallback focus view and centres it in a
 * RecyclerView. A kind paired with the wrong objects fails at the cast.
 */
package se.tv4.tv4play.ui.tv.player

import android.view.View
import androidx.compose.runtime.MutableState
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import kotlinx.coroutines.Job
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollPreferenceEntity
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.ui.common.widgets.cards.ChannelCardBackgroundStyle
import se.tv4.tv4play.ui.tv.page.adapters.ChannelPanelAdapter
import se.tv4.tv4play.ui.tv.player.voting.VoteAutomaticOpenSwitchFragment
import se.tv4.tv4play.ui.tv.player.widgets.TVChannelSelectorView
import se.tv4.tv4play.ui.tv.search.TvSearchViewModel
import se.tv4.tv4play.ui.tv.sports.SportsTableauFragment
import se.tv4.tv4playtab.databinding.FragmentTvVoteAutomaticOpenSwitchBinding
import timber.log.Timber

// Shared callback class; kind selects which captured behaviour runs
class TvPlayerUiCallback(
    val kind: Int,
    val owner: Any,
    val capture: Any,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val activity = owner as TvPlayerActivity
                val channels = capture as MutableState<*>
                val channelSelectorView = p1 as TVChannelSelectorView
                val current = activity.playerViewModel.videoAssetId.orEmpty()
                Timber.d("playing channel: $current")
                @Suppress("UNCHECKED_CAST")
                val list = channels.value as List<Channel>
                channelSelectorView.channelAdapter?.submitList(
                    list.map { ChannelPanelAdapter.ChannelPanelItem.ChannelStandardAssetItem(it, ChannelCardBackgroundStyle.DARK) }
                ) {
                    // Runs only after the adapter has applied the new list, so the item can be
                    // focused; if the playing channel is not in the list, focus is left unchanged.
                    val channel = list.firstOrNull { it.id == current } ?: return@submitList
                    channelSelectorView.setFocusedItem(channel)
                }
            }
            1 -> {
                val fragment = owner as VoteAutomaticOpenSwitchFragment
                val binding = capture as FragmentTvVoteAutomaticOpenSwitchBinding
                val prefs = p1 as EliminationPollPreferenceEntity?
                fragment.isAutomaticOpenEnabled = prefs?.shouldOpenAutomatically ?: true
                binding.automaticOpenStatus.text = if (fragment.isAutomaticOpenEnabled) fragment.getString(R.string.general__on) else fragment.getString(R.string.general__off)
            }
            2 -> {
                val viewModel = owner as TvSearchViewModel
                val job = capture as Job
                // Clears the field only if it still holds this job, so a newer job started in the
                // meantime is kept.
                if (viewModel.loadMoreJob == job) viewModel.loadMoreJob = null
            }
            else -> {
                val fragment = owner as SportsTableauFragment
                val recyclerView = capture as RecyclerView
                val fallback = p1 as View
                fragment.fallbackFocusView = fallback
                val rvLoc = IntArray(2); recyclerView.getLocationOnScreen(rvLoc)
                val fbLoc = IntArray(2); fallback.getLocationOnScreen(fbLoc)
                // Vertical distance in screen pixels from the recycler's centre to the fallback's
                // centre. For example, a recycler at top 100 with height 600 and a fallback at top
                // 500 with height 100 give 400 + 50 − 300 = 150, so the list scrolls down by 150.
                val offset = (fbLoc[1] - rvLoc[1]) + (fallback.height / 2) - (recyclerView.height / 2)
                // only scroll when the focused view is noticeably off-center
                if (kotlin.math.abs(offset) > 25) recyclerView.smoothScrollBy(0, offset)
            }
        }
    }
}
