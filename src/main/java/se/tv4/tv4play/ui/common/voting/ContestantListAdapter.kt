/*
 * Lists a poll's contestants in a RecyclerView using two row layouts. ActiveContestant items get a
 * voting cell with avatar, name, vote progress, and click and focus callbacks; all other
 * contestants get an eliminated cell with avatar and name only. Submitted lists are diffed with
 * the companion callback. highlightColor and totalSections are read only when a view holder is
 * created, so later changes reach only holders created afterwards.
 */
package se.tv4.tv4play.ui.common.voting

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import se.tv4.tv4play.domain.model.content.poll.ActiveContestant
import se.tv4.tv4play.domain.model.content.poll.Contestant
import se.tv4.tv4play.domain.model.menu.MenuItemType
import se.tv4.tv4playtab.databinding.CellEliminationPollActiveContestantBinding
import se.tv4.tv4playtab.databinding.CellEliminationPollEliminatedContestantBinding

/**
 * pollId is passed back together with the tapped contestant. onSecondaryAction receives focus
 * changes of active cells. singleStroke limits the highlight colour to the new-vote stroke.
 */
class ContestantListAdapter(
    private val pollId: String,
    private val onContestantSelected: (Contestant, String) -> Unit,
    private val onSecondaryAction: ((View, Boolean) -> Unit)? = null,
    private val singleStroke: Boolean = false
) : ListAdapter<Contestant, RecyclerView.ViewHolder>(callback) {

    /**
     * A colour string for Color.parseColor, such as "#FF0000". An unparseable value throws
     * IllegalArgumentException when an active holder is created.
     */
    var highlightColor:String? = null
    /**
     * Number of progress sections given to every newly created cell of either layout.
     */
    var totalSections:Int = 0

    companion object {
        val callback = object : DiffUtil.ItemCallback<Contestant>() {
            // Rows are matched by name, so two contestants with the same name count as one row.
            // Contents compare only shortName and avatar.
            override fun areItemsTheSame(oldItem: Contestant, newItem: Contestant): Boolean =
                oldItem.name == newItem.name

            // Because numberOfVotes is not compared, an update that differs only in vote count
            // leaves the bound row as it was.
            override fun areContentsTheSame(oldItem: Contestant, newItem: Contestant): Boolean {
                return oldItem.shortName == newItem.shortName &&
                        oldItem.avatar == newItem.avatar
            }
        }
    }

    /**
     * 0 selects the active layout and 1 the eliminated layout; onCreateViewHolder switches on
     * these same two values.
     */
    override fun getItemViewType(position: Int) = getItem(position).run {
        if (this is ActiveContestant) {
            0
        } else {
            1
        }
    }

    /**
     * Dispatches on holder type. The cast in the active branch relies on getItemViewType returning
     * 0 only for ActiveContestant items.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ActiveContestantViewHolder) {
            val contestant = getItem(position) as ActiveContestant
            holder.binding.apply {
                Glide.with(root.context)
                    .load(contestant.avatar)
                    .circleCrop()
                    .into(contestantImage)
                contestantName.text = contestant.shortName
                voteProgressStatus.previousSections = contestant.numberOfVotes
                // Listeners are replaced on every bind, so a recycled cell reports the contestant
                // it now shows rather than an earlier one.
                contestantImageContainer.setOnClickListener {
                    holder.onContestantSelected(contestant, pollId)
                }
                // The view and its focus state are forwarded; when no onSecondaryAction was given,
                // focus changes do nothing.
                contestantImageContainer.setOnFocusChangeListener { view, hasFocus ->
                    holder.onSecondaryAction?.invoke(view, hasFocus)
                }
            }
        } else if(holder is EliminatedContestantViewHolder) {
            // Eliminated rows read only avatar and shortName, so no cast is needed and no
            // listeners are attached.
            val contestant = getItem(position)
            holder.binding.apply {
                Glide.with(root.context)
                    .load(contestant.avatar)
                    .circleCrop()
                    .into(contestantImage)
                contestantName.text = contestant.shortName
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (viewType) {
            0 -> ActiveContestantViewHolder(
                CellEliminationPollActiveContestantBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ).apply {
                   // Values set here last for the holder's lifetime, because onBindViewHolder
                   // never resets them.
                   voteProgressStatus.totalSections = totalSections
                   highlightColor ?.let { color ->
                       voteProgressStatus.strokeNewColor = Color.parseColor(color)
                       // With singleStroke, the previous-stroke colour keeps whatever the layout
                       // defines.
                       if (!singleStroke) voteProgressStatus.strokePreviousColor = Color.parseColor(color)
                   }
                },
                onContestantSelected,
                onSecondaryAction
            )
            1 -> EliminatedContestantViewHolder(
                CellEliminationPollEliminatedContestantBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ).apply {
                    voteProgressStatus.totalSections = totalSections
                }
            )
            else -> throw IllegalArgumentException("Unknown view type: ${MenuItemType.values()[viewType]}")
        }

    /**
     * Carries the adapter's callbacks so the listeners set at bind time can invoke them.
     */
    class ActiveContestantViewHolder(
        val binding: CellEliminationPollActiveContestantBinding,
        val onContestantSelected: (Contestant, String) -> Unit,
        val onSecondaryAction: ((View, Boolean) -> Unit)? = null,
    ) : RecyclerView.ViewHolder(binding.root)

    class EliminatedContestantViewHolder(
        val binding: CellEliminationPollEliminatedContestantBinding
    ) : RecyclerView.ViewHolder(binding.root)
}
