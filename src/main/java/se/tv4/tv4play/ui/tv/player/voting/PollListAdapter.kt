/*
 * Shows a list of polls in a RecyclerView, one cell per poll, and reports a clicked poll through
 * the callback passed to the constructor. ListAdapter diffs each submitted list with
 * pollDiffCallback. onCreateViewHolder inflates and shapes each cell once, and onBindViewHolder
 * fills it according to the poll's kind.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.poll.EliminationPoll
import se.tv4.tv4play.domain.model.content.poll.Poll
import se.tv4.tv4play.domain.model.content.poll.SurveyPoll
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.CellPollBinding

@StabilityInferred(parameters = 0)
internal class PollListAdapter(private val onPollSelected: (Poll) -> Unit) :
    ListAdapter<Poll, PollListAdapter.PollViewHolder>(pollDiffCallback) {

    /**
     * Holds the cell's view binding and the selection callback passed down from the adapter.
     */
    @StabilityInferred(parameters = 0)
    class PollViewHolder(val binding: CellPollBinding, val onPollSelected: (Poll) -> Unit) :
        RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: PollViewHolder, position: Int) {
        val poll = getItem(position)
        with(holder.binding) {
            // Elimination polls get the vote label and no image. Survey polls get the survey label
            // and their 4:3 image, or no image when that is null.
            when (poll) {
                is EliminationPoll -> {
                    pollLabel.apply {
                        showVoting(context.resources.getString(R.string.polls__vote_now))
                        visibility = View.VISIBLE
                    }
                    image.hide()
                }
                is SurveyPoll -> {
                    pollLabel.apply {
                        val label = context.resources.getString(R.string.polls__survey__header)
                        showSurvey(label)
                        visibility = View.VISIBLE
                    }
                    poll.image?.let {
                        Glide.with(image.context).load(it.main4x3.url).into(image)
                        image.show()
                    } ?: image.hide()
                }
            }
            pollTitle.text = poll.title
            with(pollItemContainer) {
                // Listeners are set again on every bind, so a recycled cell reports the poll now
                // bound to it. Focus marks the title as selected.
                setOnFocusChangeListener { _, hasFocus -> pollTitle.isSelected = hasFocus }
                setOnClickListener { holder.onPollSelected(poll) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollViewHolder =
        with(CellPollBinding.inflate(LayoutInflater.from(parent.context), parent, false)) {
            // Round two of the image's corners with the normal corner radius
            val cornerRadius = root.context.resources.getDimension(R.dimen.corner_radius_normal)
            // Only the top corners change, and the bottom corners keep the sizes from the image's
            // existing shape.
            val shapeBuilder = image.shapeAppearanceModel.toBuilder()
            shapeBuilder.setTopLeftCornerSize(cornerRadius)
            shapeBuilder.setTopRightCornerSize(cornerRadius)
            image.shapeAppearanceModel = shapeBuilder.build()
            PollViewHolder(this, onPollSelected)
        }

    companion object {
        private val pollDiffCallback = object : DiffUtil.ItemCallback<Poll>() {
            // Rows are matched by poll id, and a poll with the same id but unequal contents is
            // rebound in place.
            override fun areItemsTheSame(oldItem: Poll, newItem: Poll): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Poll, newItem: Poll): Boolean =
                oldItem == newItem
        }
    }
}
