/*
 * Routes clicks from many list rows and fragments through one View.OnClickListener whose integer
 * kind picks a branch, and any kind outside 0 to 9 falls to the last branch. Each branch casts
 * target and argument to the types it expects, so a listener built with a mismatched pair throws
 * ClassCastException on click. Most branches hand the argument to a callback or view model held by
 * the target, kind 2 opens an FAQ answer dialog, and the last branch expands or collapses a sports
 * list.
 */
package app.tv.clicks

import android.os.Bundle
import android.view.View
import android.widget.TextView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.poll.Poll
import se.tv4.tv4play.domain.model.message.ServiceMessage
import se.tv4.tv4play.ui.common.message.banner.MessageBannerViewModel
import se.tv4.tv4play.ui.tv.lists.episode.model.TV4EpisodeListItem
import se.tv4.tv4play.ui.tv.messages.banner.TvMessageBannerFragment
import se.tv4.tv4play.ui.tv.myaccount.faq.FaqFragment
import se.tv4.tv4play.ui.tv.page.adapters.PagesPanelAdapter
import se.tv4.tv4play.ui.tv.player.voting.PollListAdapter
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel
import se.tv4.tv4play.ui.tv.profile.common.ProfileAvatarListAdapter
import se.tv4.tv4play.ui.tv.profile.delete.ProfileDeleteFragment
import se.tv4.tv4play.ui.tv.profile.edit.EditProfileListAdapter
import se.tv4.tv4play.ui.tv.profile.select.ProfileListAdapter
import se.tv4.tv4play.ui.tv.sports.adapters.TvSportsTableauAdapter
import se.tv4.tv4play.ui.common.sports.model.SportsTableauItem

// Shared click listener; [kind] selects which handler runs with [target] and [argument].
class DispatchingClickListener(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // target may be null, in which case the safe call below ignores the click; the
                // argument cast still runs first and needs a non-null item.
                val onItemClick = target as Function1<TV4EpisodeListItem.UpsellEpisodeItem, Unit>?
                val item = argument as TV4EpisodeListItem.UpsellEpisodeItem
                onItemClick?.invoke(item)
            }

            1 -> {
                val fragment = target as TvMessageBannerFragment
                val message = argument as ServiceMessage
                fragment.messageBannerViewModel.markAsSeen(
                    message
                )
            }

            2 -> {
                // In this branch the roles are reversed: target is the clicked view and argument
                // is the fragment.
                val v = target as View
                val fragment = argument as FaqFragment
                // The publisher button uses fixed texts; other items carry the answer in their tag.
                val (question, answer) = if (v.id == R.id.publisher_button) {
                    // The publisher button's target question.
                    val question = fragment.requireContext()
                        .getString(R.string.faq__tvos__program_info__publisher__question)
                    // requireContext throws if the fragment is no longer attached when the click
                    // arrives.
                    val answer =
                        fragment.requireContext().getString(R.string.faq__tvos__program_info__publisher_answer)

                    question to answer
                } else {
                    // Any other view must be a TextView whose shown text is the question and whose
                    // tag holds the answer String.
                    val question = (v as TextView).text.toString()
                    val answer = v.tag as String

                    question to answer
                }

                // Show a dialog with the answer to the question.
                FaqFragment.FaqResponseDialogFragment().apply {
                    // Pass in the question and answer as arguments.
                    this.arguments = (Bundle().apply {
                        putString("ARG_DIALOG_QUESTION", question)
                        putString("ARG_DIALOG_ANSWER", answer)
                    })
                }.also { dialog ->
                    dialog.show(
                        fragment.childFragmentManager,
                        "FaqResponseDialogFragment"
                    )
                }
            }

            3 -> {
                // Kinds 3 and 4 differ only in the holder type whose onClicked receives the page.
                val holder = target as PagesPanelAdapter.CompactViewHolder
                val page = argument as Page
                holder.onClicked.invoke(page)
            }

            4 -> {
                val holder = target as PagesPanelAdapter.PageAssetViewHolder
                val page = argument as Page
                holder.onClicked.invoke(page)
            }

            5 -> {
                val holder = target as PollListAdapter.PollViewHolder
                val poll = argument as Poll
                holder.onPollSelected.invoke(poll)
            }

            6 -> {
                val holder = target as ProfileAvatarListAdapter.ProfileAvatarViewHolder
                val url = argument as String
                // bindingAdapterPosition is read at click time, not when the listener was made,
                // and is RecyclerView.NO_POSITION (-1) if the holder is no longer bound.
                holder.onProfileAvatarSelected.invoke(holder.bindingAdapterPosition, url)
            }

            7 -> {
                val fragment = target as ProfileDeleteFragment
                val state = argument as ProfilesViewModel.SelectProfileState.ShowDeleteProfile
                // The profile id comes from the state captured when the listener was built.
                fragment.viewModel.deleteProfile(state.profileId)
            }

            8 -> {
                val holder = target as EditProfileListAdapter.ProfileViewHolder
                val profile = argument as UserProfile
                holder.onProfileSelected.invoke(profile)
            }

            9 -> {
                val holder = target as ProfileListAdapter.ProfileViewHolder
                val item = argument as ProfileListAdapter.ProfileItem.ProfileOption
                holder.onProfileSelected.invoke(item)
            }

            else -> {
                val adapter = target as TvSportsTableauAdapter
                val holder = argument as TvSportsTableauAdapter.ExpandButtonViewHolder
                // The flag is flipped first so the check below sees the new state.
                adapter.expanded = !adapter.expanded

                if (adapter.expanded) {
                    holder.bindHideEarlier()
                    ArrayList<SportsTableauItem>().apply {
                        addAll(adapter.currentList)
                        // A copy is built and submitted because currentList cannot be changed in
                        // place; for example [A, B, C] with selectedPosition 1 and earlierItems
                        // [x, y] becomes [A, x, y, B, C], and a selectedPosition above the list
                        // size throws.
                        addAll(adapter.selectedPosition, adapter.earlierItems)
                    }.also { adapter.submitList(it) }
                } else {
                    holder.bindShowEarlier()
                    ArrayList<SportsTableauItem>().apply {
                        addAll(adapter.currentList)
                        // removeAll drops every element equal to one in earlierItems, so [A, x, y,
                        // B, C] becomes [A, B, C] again, along with any other item that compares
                        // equal to an earlier item.
                        removeAll(adapter.earlierItems)
                    }.also { adapter.submitList(it) }
                }
            }
        }
    }
}
