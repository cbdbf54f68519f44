/*
 * Binds each programme of a channel to a row showing its title and start time, a progress bar
 * while it runs, and text colours chosen by whether it has ended. The activity passes items
 * already marked isPlayingNow; the adapter reads the clock itself only for the past check and the
 * progress. Rows report focus with their current adapter position and clicks with their programme.
 * The diff callback matches rows by programme id.
 */
package se.tv4.tv4play.ui.tv.channels

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.channel.EpgItem
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4playtab.databinding.CellTvChannelTableauItemBinding

/**
 * The programmes of one channel; a focused row is shown in the activity's detail pane and a click
 * plays it.
 */
class TvChannelTableauAdapter(
    private val onItemFocused: (Int, EpgItem) -> Unit,
    private val onItemClicked: (EpgItem) -> Unit,
) : ListAdapter<TvChannelTableauAdapter.TvChannelTableauListItem, TvChannelTableauAdapter.ChannelTableauItemViewHolder>(diffCallback) {

    /**
     * Only one kind of row exists, so the casts to TableauItem here and in the activity always
     * succeed.
     */
    sealed class TvChannelTableauListItem {
        data class TableauItem(val epgItem: EpgItem, val isPlayingNow: Boolean) : TvChannelTableauListItem()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelTableauItemViewHolder =
        ChannelTableauItemViewHolder(CellTvChannelTableauItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ChannelTableauItemViewHolder, position: Int) {
        val item = getItem(position) as TvChannelTableauListItem.TableauItem
        val epgItem = item.epgItem
        holder.binding.run {
            title.text = epgItem.title
            // Left empty when the programme has no start time.
            time.text = epgItem.start?.time?.let { DateTimeUtils.formatTime(it) }
            val start = epgItem.start
            val end = epgItem.end
            // The running programme shows its progress; past programmes are dimmed.
            if (item.isPlayingNow && start != null && end != null) {
                progress.visibility = View.VISIBLE
                // Computed at bind time, so the bar does not move until the row is bound again.
                progress.progress = DateTimeUtils.percentElapsed(start, end)
                progress.progressTintList = ColorStateList.valueOf(TvChannelColorSupplier(holder, 0).invoke())
                progress.progressBackgroundTintList = ColorStateList.valueOf(TvChannelColorSupplier(holder, 1).invoke())
            } else {
                progress.visibility = View.GONE
            }
            // A programme without an end time is never treated as past, and the check uses the
            // clock at bind time.
            val isPast = end != null && end.timeInMillis < System.currentTimeMillis()
            val textColor = TvChannelColorSupplier(holder, if (isPast) 3 else 2).invoke()
            title.setTextColor(textColor)
            time.setTextColor(textColor)
            // The position is read when focus arrives rather than at bind time, so it stays
            // correct after rows above are inserted or removed.
            root.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) onItemFocused(holder.bindingAdapterPosition, epgItem)
            }
            root.setOnClickListener { onItemClicked(epgItem) }
        }
    }

    class ChannelTableauItemViewHolder(val binding: CellTvChannelTableauItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val contentView: View = binding.root
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<TvChannelTableauListItem>() {
            // Two rows are the same row when their programme ids are equal.
            override fun areItemsTheSame(oldItem: TvChannelTableauListItem, newItem: TvChannelTableauListItem): Boolean =
                (oldItem as? TvChannelTableauListItem.TableauItem)?.epgItem?.id == (newItem as? TvChannelTableauListItem.TableauItem)?.epgItem?.id

            // Data-class equality compares the programme and isPlayingNow, so a programme that
            // goes on or off air is bound again.
            override fun areContentsTheSame(oldItem: TvChannelTableauListItem, newItem: TvChannelTableauListItem): Boolean =
                oldItem == newItem
        }
    }
}
