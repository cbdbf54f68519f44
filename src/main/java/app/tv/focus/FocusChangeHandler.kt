/*
 * Provides one focus listener whose behaviour is chosen by caseIndex, with owner and target typed
 * per case and cast back inside onFocusChange. Cases 0 and 3 restyle on both gain and loss. Cases
 * 1, 2, 5 and the default case act only on gain. Case 4 highlights one profile option on gain and
 * resets the same option on loss. A cast throws ClassCastException when owner or target does not
 * match its case.
 */
package app.tv.focus

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat

import fi.welnevik.R

import kotlin.Pair

import se.tv4.tv4play.ui.common.widgets.cards.Tv4BasicChannelCard
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4play.ui.tv.lists.page.TV4PageViewHolder
import se.tv4.tv4play.ui.tv.lists.page.model.TV4PageItem
import se.tv4.tv4play.ui.tv.options.UserOptionsAdapter
import se.tv4.tv4play.ui.tv.player.voting.VoteAutomaticOpenSwitchFragment
import se.tv4.tv4play.ui.tv.profile.add.ProfileAddFragment
import se.tv4.tv4play.ui.tv.sports.adapters.TvSportsTableauAdapter
import se.tv4.tv4playtab.databinding.FragmentProfileAddBinding
import se.tv4.tv4playtab.databinding.FragmentTvVoteAutomaticOpenSwitchBinding
import se.tv4.tv4playtab.databinding.Tv4BasicChannelCardBinding

class FocusChangeHandler(
    private val caseIndex: Int,
    private val owner: Any,
    private val target: Any,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (caseIndex) {
            0 -> {
                val card = owner as Tv4BasicChannelCard
                val binding = target as Tv4BasicChannelCardBinding
                // The card's onCardFocusChange callback receives losses as well as gains, and it
                // runs before the progress track colour is updated.
                card.onCardFocusChange.invoke(hasFocus)
                // This uses resources.getColor without a theme, so the colour is resolved from
                // resources alone.
                binding.progress.setTrackColor(
                    card.resources.getColor(
                        if (hasFocus) {
                        R.color.black_alpha_20
                    } else {
                        R.color.white_alpha_10
                    },
                    ),
                )
            }

            1 -> {
                val holder = owner as TV4PageViewHolder
                val item = target as TV4PageItem
                if (hasFocus) {
                    // onItemFocus is optional; it receives the holder's absolute position in the
                    // RecyclerView's adapter, and after it the item's optional extra action runs.
                    holder.onItemFocus?.invoke(holder.absoluteAdapterPosition)
                    item.extra?.invoke()
                }
            }

            2 -> {
                val holder = owner as UserOptionsAdapter.LoginOptionViewHolder
                val option = target as UserOptionsAdapter.UserOption
                if (hasFocus) {
                    // Gaining focus counts as choosing the option, so no click is needed to notify
                    // the listener.
                    holder.optionListener.onUserOptionSelected(option)
                }
            }

            3 -> {
                val binding = owner as FragmentTvVoteAutomaticOpenSwitchBinding
                val fragment = target as VoteAutomaticOpenSwitchFragment
                // isHovered follows focus, so hover-dependent drawable states change together with
                // the text colour.
                binding.automaticOpenLabel.isHovered = hasFocus
                binding.automaticOpenLabel.setTextColor(
                    ContextCompat.getColor(fragment.requireContext(), if (hasFocus) {
                        R.color.black
                    } else {
                        R.color.white
                    }),
                )
            }

            4 -> {
                val fragment = owner as ProfileAddFragment
                val binding = target as FragmentProfileAddBinding
                if (hasFocus) {
                    // The Pair's first value picks the option: null or true highlights the child
                    // option, and false highlights the adult one. For example, Pair(false, x)
                    // highlights adult; the cast throws if first is not a Boolean.
                    val requiredPinByAge = fragment.addViewModel.birthYearValidation.value as Pair<*, *>?
                    if (requiredPinByAge == null ||
                        requiredPinByAge.first as Boolean
                    ) {
                        binding.childProfileOption.setTextColor(
                            ContextCompat.getColor(fragment.requireContext(), R.color.background),
                        )
                        binding.childProfileOption.backgroundTintList =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(fragment.requireContext(), R.color.white_alpha_90),
                            )
                    } else {
                        binding.adultProfileOption.setTextColor(
                            ContextCompat.getColor(fragment.requireContext(), R.color.background),
                        )
                        binding.adultProfileOption.backgroundTintList =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(fragment.requireContext(), R.color.white_alpha_90),
                            )
                    }
                } else {
                    // Loss of focus uses the same choice, so the option highlighted on gain is the
                    // one styleTextView resets.
                    val requiredPinByAge = fragment.addViewModel.birthYearValidation.value as Pair<*, *>?
                    if (requiredPinByAge == null ||
                        requiredPinByAge.first as Boolean
                    ) {
                        fragment.styleTextView(fragment.requireContext(), binding.childProfileOption)
                    } else {
                        fragment.styleTextView(fragment.requireContext(), binding.adultProfileOption)
                    }
                }
            }

            5 -> {
                val holder = owner as TvSportsTableauAdapter.DatesFilterViewHolder
                val view = target as TV4BasicListView
                if (hasFocus) {
                    // onViewFocused receives the list view supplied at construction, not the view
                    // parameter that gained focus.
                    holder.onViewFocused(view)
                }
            }

            else -> {
                // This default case covers every caseIndex outside 0 to 5.
                val holder = owner as TvSportsTableauAdapter.ExpandButtonViewHolder
                val view = target as Button
                if (hasFocus) {
                    holder.onViewFocused(view)
                }
            }
        }
    }
}
