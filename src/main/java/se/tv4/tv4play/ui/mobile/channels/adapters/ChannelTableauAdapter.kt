/*
 * Backs a RecyclerView that lists a channel's schedule as rows of three kinds: program entries, a
 * single empty placeholder, or a virtual channel's tagline and description. Each list item's
 * ChannelTableauItemType id becomes its view type. onCreateViewHolder turns that id back into the
 * matching binding and holder, and onBindViewHolder picks its branch by holder class and casts the
 * item to fit. The observer passed in is stored by each program row holder and is called with that
 * row's EpgItem when the row is tapped. The DiffUtil callback in the companion decides which rows
 * are kept, moved or replaced when a new list is submitted.
 */
package se.tv4.tv4play.ui.mobile.channels.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.channel.EpgItem
import se.tv4.tv4play.domain.model.content.channel.EpgVodType
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.channels.ChannelsTableauObserver
import se.tv4.tv4play.ui.mobile.channels.adapters.ChannelTableauAdapter.ChannelTableauListItem.TableauItem
import se.tv4.tv4play.ui.mobile.channels.adapters.ChannelTableauAdapter.ChannelTableauListItem.VirtualChannelItem
import se.tv4.tv4playtab.databinding.Tv4ChannelEpgItemBinding
import se.tv4.tv4playtab.databinding.Tv4NoEpgItemBinding
import se.tv4.tv4playtab.databinding.VirtualChannelEpgItemBinding

class ChannelTableauAdapter(private val onChannelEpgItemClicked: ChannelsTableauObserver) :
    ListAdapter<ChannelTableauAdapter.ChannelTableauListItem, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Each subclass fixes its own type in the constructor, so an item's class and its type always
     * agree; the later casts in binding and diffing rely on this.
     */
    sealed class ChannelTableauListItem(val type: ChannelTableauItemType) {
        data class TableauItem(val epgItem: EpgItem, val isPlayingNow: Boolean) : ChannelTableauListItem(ChannelTableauItemType.TABLEAU_ITEM)
        data object EmptyTableauItem : ChannelTableauListItem(ChannelTableauItemType.EMPTY_TABLEAU_ITEM)
        data class VirtualChannelItem(val title: String?, val description: String?) : ChannelTableauListItem(
            ChannelTableauItemType.VIRTUAL_CHANNEL_ITEM)
    }

    /**
     * The id is what RecyclerView sees as the view type, and onCreateViewHolder matches on these
     * same ids, so the three ids must stay distinct.
     */
    enum class ChannelTableauItemType(private val id: Int) {
        TABLEAU_ITEM(0),
        EMPTY_TABLEAU_ITEM(1),
        VIRTUAL_CHANNEL_ITEM(2);

        fun getId() = id
    }

    override fun getItemViewType(position: Int): Int {
        return (getItem(position) as ChannelTableauListItem).type.getId()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ChannelTableauItemType.TABLEAU_ITEM.getId() -> {
                ChannelTableauItemViewHolder(
                    Tv4ChannelEpgItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    onChannelEpgItemClicked
                )
            }

            ChannelTableauItemType.EMPTY_TABLEAU_ITEM.getId() -> {
                EmptyTableauItemViewHolder(Tv4NoEpgItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).root)
            }

            ChannelTableauItemType.VIRTUAL_CHANNEL_ITEM.getId() -> {
                VirtualChannelTableauItemViewHolder(VirtualChannelEpgItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }

            else -> {
                // getItemViewType only returns the three enum ids, so this is reached only if the
                // view type comes from somewhere other than this adapter.
                throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ChannelTableauItemViewHolder -> {
                // The cast holds because this holder was created for the TABLEAU_ITEM view type of
                // the item at this position.
                val itemContent = getItem(position) as TableauItem
                holder.binding.run {
                    title.text = itemContent.epgItem.title

                    // A missing start time sets an empty string instead of leaving the text from
                    // the row this view was recycled from.
                    time.text = itemContent.epgItem.start?.time?.let {
                        DateTimeUtils.formatTime(it)
                    } ?: ""

                    // Every branch sets the icon's visibility, so a recycled row never keeps the
                    // previous program's icon state.
                    itemContent.epgItem.vodType.run {
                        when (this) {
                            EpgVodType.AVAILABLE -> {
                                playIcon.show()
                                playIcon.setImageResource(R.drawable.ic_play_24dp)
                            }
                            EpgVodType.FUTURE -> {
                                playIcon.show()
                                playIcon.setImageResource(R.drawable.ic_play)
                            }
                            EpgVodType.UNAVAILABLE -> playIcon.hide()
                        }
                    }

                    val iconColorPrimary = root.context.resources.getColor(R.color.white, null)
                    val iconColorSecondary = root.context.resources.getColor(R.color.white_alpha_80, null)

                    val start = itemContent.epgItem.start
                    val end = itemContent.epgItem.end
                    // The progress bar and full white styling need a known start, a known end and
                    // isPlayingNow all at once; otherwise the row is drawn in the dimmer colour
                    // and the bar is hidden.
                    if (start != null && end != null && itemContent.isPlayingNow) {
                        progress.setProgress(DateTimeUtils.percentElapsed(start, end))
                        progress.show()
                        time.setTextColor(iconColorPrimary)
                        title.setTextColor(iconColorPrimary)
                        playIcon.setColorFilter(iconColorPrimary)
                    } else {
                        time.setTextColor(iconColorSecondary)
                        title.setTextColor(iconColorSecondary)
                        playIcon.setColorFilter(iconColorSecondary)
                        progress.hide()
                    }

                    // The listener is set again on every bind so that it captures this position's
                    // EpgItem and not the one from an earlier use of the view.
                    root.setOnClickListener {
                        holder.onClick(itemContent.epgItem)
                    }
                }
            }
            is EmptyTableauItemViewHolder -> {
                // Nothing to bind...
            }
            is VirtualChannelTableauItemViewHolder -> {
                // Both text fields are set on every bind, so a recycled view shows no old text;
                // the description view is always made visible.
                val item = getItem(position) as VirtualChannelItem
                holder.binding.run {
                    channelTagline.text = item.title
                    channelDescription.show()
                    channelDescription.text = item.description
                }
            }
            else -> {
                throw IllegalArgumentException("Unknown view holder: $holder")
            }
        }
    }

    /**
     * onClick receives the adapter's observer and is called from the click listener set in
     * onBindViewHolder.
     */
    class ChannelTableauItemViewHolder(
        val binding: Tv4ChannelEpgItemBinding,
        val onClick: (EpgItem) -> Unit
    ) : RecyclerView.ViewHolder(binding.root)

    class EmptyTableauItemViewHolder(root: View) : RecyclerView.ViewHolder(root)

    class VirtualChannelTableauItemViewHolder(
        val binding: VirtualChannelEpgItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<ChannelTableauListItem>() {
            // Uses equality of the data classes, so a program row counts as changed when either
            // its EpgItem or its isPlayingNow flag differs.
            override fun areContentsTheSame(
                oldItem: ChannelTableauListItem,
                newItem: ChannelTableauListItem
            ) = oldItem == newItem

            // Items of different types never match. Program rows match on their EpgItem, so a
            // program whose isPlayingNow flips from false to true is the same item with new
            // contents and is rebound in place. The empty placeholder always matches itself, and
            // virtual channel rows never match, so DiffUtil replaces them on every update.
            override fun areItemsTheSame(
                oldItem: ChannelTableauListItem,
                newItem: ChannelTableauListItem
            ) = if (oldItem.type == newItem.type) {
                when (oldItem.type) {
                    ChannelTableauItemType.TABLEAU_ITEM -> {
                        val oldTableauItem = oldItem as TableauItem
                        val newTableauItem = newItem as TableauItem
                        oldTableauItem.epgItem == newTableauItem.epgItem
                    }
                    ChannelTableauItemType.EMPTY_TABLEAU_ITEM -> true
                    ChannelTableauItemType.VIRTUAL_CHANNEL_ITEM -> false
                    else -> throw IllegalStateException("Unknown item type: ${oldItem.type}")
                }
            } else {
                false
            }
        }
    }
}
