/*
 * Shows survey poll options as RecyclerView rows, each with an optional circular image, the option
 * text, a check mark for the selected state and, in result mode, a percentage bar and label.
 * ListAdapter diffs the submitted SurveyPollOptionItem lists by option id and rebinds a row when
 * its item changes. Each bind is fed from the adapter-wide pollId and showResults flag. Taps
 * report (pollId, optionId) through onOptionSelected, and they are wired only when results are
 * hidden.
 */
package se.tv4.tv4play.ui.common.voting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import se.tv4.tv4play.domain.model.content.poll.SurveyPollOption
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOptionWithResults
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.CellCdpSurveyPollOptionBinding

/**
 * pollId is the same for every row and is handed to each click callback. showResults is fixed for
 * the adapter's lifetime, so every row is bound in the same mode.
 */
class SurveyOptionListAdapter(
    internal val pollId: String,
    private val onOptionSelected: (String?, String?) -> Unit,
    private val showResults: Boolean
) : ListAdapter<SurveyOptionListAdapter.SurveyPollOptionItem, RecyclerView.ViewHolder>(itemCallback) {

    companion object {
        val itemCallback: DiffUtil.ItemCallback<SurveyPollOptionItem> = object :
            DiffUtil.ItemCallback<SurveyPollOptionItem>() {
            // Rows are matched by option id, so a changed text or selection flag rebinds the row
            // in place instead of removing and reinserting it.
            override fun areItemsTheSame(oldItem: SurveyPollOptionItem, newItem: SurveyPollOptionItem) =
                oldItem.option.id == newItem.option.id

            // Data-class equality compares both the option and isSelected, so toggling only the
            // local selection still triggers a rebind.
            override fun areContentsTheSame(oldItem: SurveyPollOptionItem, newItem: SurveyPollOptionItem) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SurveyOptionViewHolder(
            CellCdpSurveyPollOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false), onOptionSelected, showResults
        )

    /**
     * isSelected is the caller's local choice, kept apart from any hasUserVoted flag the option
     * itself carries.
     */
    data class SurveyPollOptionItem(val option: SurveyPollOption, val isSelected: Boolean)

    inner class SurveyOptionViewHolder(
        val binding: CellCdpSurveyPollOptionBinding,
        val onOptionSelected: (String?, String?) -> Unit,
        val showResults: Boolean
    ) : RecyclerView.ViewHolder(binding.root)

    /**
     * The cast holds because onCreateViewHolder creates nothing but SurveyOptionViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SurveyOptionViewHolder).bind(pollId, getItem(position).option, getItem(position).isSelected)
    }

    private inline fun SurveyOptionViewHolder.bind(
        surveyPollID: String,
        pollOption: SurveyPollOption,
        isSelected: Boolean
    ) {
        // also returns the URL, so the run branch runs only when image, option1x1Image or url is
        // null, and then the image view is hidden.
        pollOption.images?.option1x1Image?.url?.also {
            binding.image.show()

            Glide.with(itemView.context).load(it).circleCrop().into(binding.image)
        } ?: run {
            binding.image.hide()
        }
        binding.title.text = pollOption.text

        // A plain SurveyPollOption takes the else branch even when showResults is true.
        if (showResults && pollOption is SurveyPollOptionWithResults) {
            binding.progressBar.also {
                it.progress = pollOption.percentage
                // At 0% the bar is hidden while the label still reads "0%".
                it.setVisible(pollOption.percentage > 0)
            }
            binding.percent.also {
                it.text = "${pollOption.percentage}%"
                it.show()
            }
        } else {
            binding.progressBar.hide()
            binding.percent.hide()
        }

        // && binds tighter than ||, so a row counts as selected when the user has already voted
        // for it or when isSelected is set.
        binding.root.isSelected = pollOption is SurveyPollOptionWithResults && pollOption.hasUserVoted || isSelected
        binding.checked.setVisible(binding.root.isSelected)

        if (!showResults) {
            binding.root.setOnClickListener {
                onOptionSelected(surveyPollID, pollOption.id)
            }

            // The container is only present in some layout variants
            binding.surveyOptionContainer?.also {
                it.setOnFocusChangeListener { _: View, _: Boolean ->

                }
                it.setOnClickListener {
                    onOptionSelected(surveyPollID, pollOption.id)
                }
                // Only the selected row asks for focus, so a rebind after a choice keeps focus on
                // that row.
                if (isSelected) { it.requestFocus() }
            }
        }
    }
}
