/*
 * Shows survey poll options as RecyclerView rows, each with an optional round image and the option
 * text. When the adapter is built with showResults and an option carries results, the row also
 * shows a percentage bar and label. Callers submit lists of SurveyPollOptionResultItem, and
 * DiffUtil matches rows by option id. The row's checked view follows focus changes, but at bind
 * time it is set from the vote and selection state.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.view.LayoutInflater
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
import se.tv4.tv4playtab.databinding.CellSurveyPollResultItemBinding

class SurveyOptionResultListAdapter(val showResults: Boolean) : ListAdapter<SurveyOptionResultListAdapter.SurveyPollOptionResultItem, RecyclerView.ViewHolder>(callback) {

    data class SurveyPollOptionResultItem(
        val option: SurveyPollOption,
        val isSelected: Boolean
    )

    companion object {
        /**
         * Rows count as the same when option ids match, so a change in isSelected or in results
         * rebinds the existing row rather than replacing it.
         */
        val callback = object : DiffUtil.ItemCallback<SurveyPollOptionResultItem>() {
            override fun areItemsTheSame(oldItem: SurveyPollOptionResultItem, newItem: SurveyPollOptionResultItem): Boolean {
                return oldItem.option.id == newItem.option.id
            }

            override fun areContentsTheSame(oldItem: SurveyPollOptionResultItem, newItem: SurveyPollOptionResultItem): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SurveyOptionResultViewHolder).bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = CellSurveyPollResultItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SurveyOptionResultViewHolder(binding, showResults)
    }

    class SurveyOptionResultViewHolder(
        val binding: CellSurveyPollResultItemBinding,
        val showResults: Boolean
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(surveyItem: SurveyPollOptionResultItem) {
            val option = surveyItem.option

            // With no 1x1 image URL the image view is hidden, so a recycled row does not show an
            // image view for this option.
            surveyItem.option.images?.option1x1Image?.url?.let {
                Glide.with(itemView.context).load(it).circleCrop().into(binding.image)
                binding.image.show()
            } ?: run {
                binding.image.hide()
            }

            binding.title.text = option.text

            with(binding) {
                if (showResults && option is SurveyPollOptionWithResults) {
                    progressBar.progress = option.percentage
                    // A 0% option still shows its "0%" label, but its bar is hidden.
                    progressBar.setVisible(option.percentage > 0)
                    percent.text = "${option.percentage}%"
                    percent.show()
                } else {
                    progressBar.hide()
                    percent.hide()
                }
            }

            // After bind, focus changes decide the checked view; losing focus hides it even for a
            // voted or selected option.
            binding.surveyOptionContainer.setOnFocusChangeListener { _, hasFocus ->
                binding.checked.setVisible(hasFocus)
            }
            // Kotlin's && binds tighter than ||, so this reads as (has results and user voted) or
            // isSelected.
            binding.checked.setVisible(option is SurveyPollOptionWithResults && option.hasUserVoted || surveyItem.isSelected)

            binding.root.isSelected = surveyItem.isSelected
        }

        companion object {
            const val defaultType: Int = 0
        }
    }
}
