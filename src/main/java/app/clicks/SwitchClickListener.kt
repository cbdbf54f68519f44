/*
 * Routes one View click to one of several handlers, picked by the integer kind given at
 * construction. The three untyped slots first, second and third carry that handler's inputs, and
 * each branch casts them to the types it expects. Kinds 0 through 10 each have their own branch,
 * and any other value falls through to the survey vote confirmation. The listener keeps no state
 * of its own between clicks: every branch reads the captured objects at click time and passes them
 * on to dialogs, view holders, navigation or callbacks.
 */
package app.clicks

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.runnables.SwitchRunnable
import fi.welnevik.R
import java.util.Objects
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.poll.ActiveContestant
import se.tv4.tv4play.domain.model.content.poll.SurveyPoll
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOption
import se.tv4.tv4play.domain.model.message.ServiceMessage
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.ui.common.voting.ContestantListAdapter
import se.tv4.tv4play.ui.common.voting.SurveyOptionListAdapter
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.SurveyPollViewHolder
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4play.ui.mobile.discover.pages.DiscoverPagesAdapter
import se.tv4.tv4play.ui.mobile.discover.pages.DiscoverPagesFragmentDirections
import se.tv4.tv4play.ui.mobile.message.banner.MessageBannerFragment
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4play.ui.tv.player.voting.SurveyOptionListFragment
import se.tv4.tv4playtab.databinding.CellCdpSurveyPollBinding
import se.tv4.tv4playtab.databinding.FragmentMessageBannerBinding

/** Shared click listener; [kind] selects which of several captured click handlers runs. */
public class SwitchClickListener(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
) : View.OnClickListener {
    /**
     * Casts happen only inside the chosen branch, so a listener built with objects that do not
     * match its kind fails with ClassCastException on the click, not at construction.
     */
    override fun onClick(v: View) {
        // The else arm catches every value outside 0 to 10, including negatives, so an unexpected
        // kind still casts its slots as a survey option, fragment and poll.
        when (kind) {
            // Builds the argument bundle for the dialog from the adapter's fields and shows it
            // under the option-fragment tag.
            0 -> {
                val adapter = first as a.a.a.a.b.f.k_2
                val dialog = second as a.a.a.a.b.h.m_2
                val holder: RecyclerView.ViewHolder = third as a.a.a.a.b.f.k_2.a_2
                // The whole block is skipped while the dialog is already added, so tapping again
                // while it is attached does not try to add the same fragment a second time.
                if (!dialog.isAdded) {
                val bundle = Bundle()
                bundle.putParcelableArrayList("CUSTOM_PREF_ARRAY", adapter.j)
                bundle.putString("ITEM_LABEL", adapter.h)
                bundle.putString("ITEM_DESC", adapter.g)
                // The position is read at click time rather than at bind time. If the holder has
                // just been detached from its adapter, RecyclerView reports NO_POSITION (-1) here.
                bundle.putInt("ITEM_POSITION", holder.bindingAdapterPosition)
                bundle.putString("DESC_TEXT_COLOR", adapter.e)
                // This branch always sends a null title colour, while kind 1 sends the same colour
                // for both the title and the description.
                bundle.putString("TITLE_TEXT_COLOR", null)
                bundle.putBoolean("PURPOSE_TOGGLE_STATE", adapter.l)
                // The bundle and both fields are handed to the dialog before it is shown, so they
                // are in place by the time it is given the fragment manager and tag.
                dialog.arguments = bundle
                dialog.Y0 = adapter.i
                dialog.R0 = adapter.d_2
                val activity: FragmentActivity =
                    Objects.requireNonNull<FragmentActivity>(adapter.f_2 as FragmentActivity?)
                dialog.show(
                    activity.supportFragmentManager,
                    "OT_CONSENT_PREF_OPTION_FRAGMENT_TAG"
                )
            }
            }
            // Follows the same steps as kind 0 with a different adapter type, array key, field
            // mapping and fragment tag.
            1 -> {
                val adapter = first as a.a.a.a.b.f.m_2
                val dialog = second as a.a.a.a.b.h.m_2
                val holder: RecyclerView.ViewHolder = third as a.a.a.a.b.f.m_2.a_2
                if (!dialog.isAdded) {
                val bundle = Bundle()
                bundle.putParcelableArrayList("TOPIC_PREF_ARRAY", adapter.h)
                bundle.putString("ITEM_LABEL", adapter.g)
                bundle.putString("ITEM_DESC", adapter.f_2)
                bundle.putInt("ITEM_POSITION", holder.bindingAdapterPosition)
                // One value fills both colour keys. If it is null, both keys are stored as null.
                val textColor = adapter.d_2
                bundle.putString("DESC_TEXT_COLOR", textColor)
                bundle.putString("TITLE_TEXT_COLOR", textColor)
                bundle.putBoolean("PURPOSE_TOGGLE_STATE", adapter.l)
                dialog.arguments = bundle
                dialog.Y0 = adapter.j
                dialog.R0 = adapter.i
                val activity: FragmentActivity =
                    Objects.requireNonNull<FragmentActivity>(adapter.e as FragmentActivity?)
                dialog.show(activity.supportFragmentManager, "OT_CONSENT_PREF_FRAGMENT_TAG")
            }
            }
            // Hands the captured contestant and poll id straight to the view holder. The click
            // itself carries no other data.
            2 -> {
                val holder = first as ContestantListAdapter.ActiveContestantViewHolder
                val pollId = second as String
                val contestant = third as ActiveContestant
                holder.onContestantSelected(contestant, pollId)
            }
            // The poll id was captured when the listener was built, so it stays fixed even if the
            // adapter later holds a different one.
            3 -> {
                val holder = first as SurveyOptionListAdapter.SurveyOptionViewHolder
                val pollId = second as String
                val item = third as SurveyOptionListAdapter.SurveyPollOptionItem
                holder.onOptionSelected(pollId, item.option.id)
            }
            // Unlike kind 3, this branch reads the poll id from the adapter at click time, so it
            // picks up any change made after the listener was created.
            4 -> {
                val holder = first as SurveyOptionListAdapter.SurveyOptionViewHolder
                val adapter = second as SurveyOptionListAdapter
                val item = third as SurveyOptionListAdapter.SurveyPollOptionItem
                holder.onOptionSelected(adapter.pollId, item.option.id)
            }
            // Clicks made before an option is chosen do nothing, because the whole branch is
            // wrapped in a let on the selected option id.
            5 -> {
                val item = first as CdpPageItem.SurveyPollItem
                val binding = second as CellCdpSurveyPollBinding
                val viewHolder = third as SurveyPollViewHolder
                // The button is disabled first, so further taps during the delay cannot queue more
                // votes for the same item.
                item.selectedOptionId?.let { optionId ->
                    binding.voteButton.isEnabled = false
                    val optionList = binding.optionList
                    optionList.hide()
                    val loadingSpinner = binding.loadingSpinner
                    loadingSpinner.backgroundView.show()
                    // The follow-up work runs 1500 ms later on the root view's queue as runnable
                    // kind 16, with the holder, item and chosen option id captured. Until then
                    // only the spinner's background view is visible in place of the option list.
                    binding.root.postDelayed(
                        SwitchRunnable(16, viewHolder, item, optionId),
                        1500L,
                    )
                }
            }
            // Compares page type names as strings. A static clips page goes to the clips
            // destination, a sports page invokes the caller's callback, and every other type opens
            // the content page.
            6 -> {
                val page = first as Page
                val holder: RecyclerView.ViewHolder = second as DiscoverPagesAdapter.DiscoverPageItemViewHolder
                val onSportsPageClick = third as Function0<Unit>
                val type = page.type.name
                if (type == PageType.STATIC_CLIPS.name) {
                    // Only the action's arguments are used. Navigation targets the clips
                    // destination id directly rather than the action id.
                    val directions = ActionOnlyNavDirections(R.id.action_to_clips)
                    Navigation.findNavController(holder.itemView).navigate(
                        R.id.clips,
                        directions.arguments,
                        null
                    )
                } else {
                        // Sports pages skip navigation here entirely and leave the routing to the
                        // supplied callback.
                        if (type == PageType.SPORTS_PAGE.name) {
                            onSportsPageClick.invoke()
                        } else {
                            // The content page gets three entries in the argument map: the title,
                            // the type name and the id. For example, a page titled "News" of some
                            // type T with id "42" is passed as title "News", type "T", id "42".
                            val directions = DiscoverPagesFragmentDirections.ActionToContentPage()
                            val title = page.title
                            val argumentMap = directions.argumentMap
                            argumentMap.put("title", title)
                            argumentMap.put("type", page.type.name)
                            argumentMap.put("id", page.id)
                            Navigation.findNavController(holder.itemView).navigate(
                                R.id.content_page,
                                directions.arguments,
                                null
                            )
                        }
                }
            }
            // Hides the banner container before the view model records the message as seen, so the
            // banner disappears at once.
            7 -> {
                val binding = first as FragmentMessageBannerBinding
                val fragment = second as MessageBannerFragment
                val message = third as ServiceMessage
                binding.container.setVisible(false)
                fragment.viewModel.markAsSeen(message)
            }
            // Kinds 8, 9 and 10 differ only in the item type they cast to. Each one forwards its
            // item and the pre-built click event to the captured callback unchanged.
            8 -> {
                val onClick = first as Function2<SearchItem.SearchClipItem, ClickEvent, Unit>
                val item = second as SearchItem.SearchClipItem
                val clickEvent = third as ClickEvent
                onClick.invoke(item, clickEvent)
            }
            9 -> {
                val onClick = first as Function2<SearchItem.SearchProgramItem, ClickEvent, Unit>
                val item = second as SearchItem.SearchProgramItem
                val clickEvent = third as ClickEvent
                onClick.invoke(item, clickEvent)
            }
            10 -> {
                val onClick = first as Function2<SearchItem.SearchSportEventItem, ClickEvent, Unit>
                val item = second as SearchItem.SearchSportEventItem
                val clickEvent = third as ClickEvent
                onClick.invoke(item, clickEvent)
            }
            else -> SurveyOptionListFragment.confirmVote(
                first as SurveyPollOption,
                second as SurveyOptionListFragment,
                third as SurveyPoll,
            )
        }
    }
}
