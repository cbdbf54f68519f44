package fi.welnevik.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import fi.welnevik.domain.CuratedItem
import fi.welnevik.domain.User
import fi.welnevik.domain.Video
import org.joda.time.DateTime

/**
 * The live channels of a linear TV widget, one card each: the channel's logo, the programme on now
 * (the last one of its schedule that has started) and its start time. A tap hands the channel to
 * onChannelClick.
 */
class ChannelsAdapter(
    private val context: Context,
    private val onChannelClick: (Video) -> Unit
) : RecyclerView.Adapter<ChannelsAdapter.ChannelViewHolder>() {

    class ChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.channel_logo)
        val programmeTitle: TextView = view.findViewById(R.id.programme_title)
        val programmeTime: TextView = view.findViewById(R.id.programme_time)
    }

    private var channels: List<CuratedItem> = emptyList()
    /** Shows the items that carry a channel; the cards look the same for every viewer. */
    fun update(channels: List<CuratedItem>, @Suppress("UNUSED_PARAMETER") user: User?) {
        this.channels = channels.filter { it.channel != null }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = channels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder =
        ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.linear_tv_channel, parent, false))

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val item = channels[position]
        val channel = item.channel
        val icon = channel.iconPNG
        if (icon > 0) {
            holder.logo.setImageResource(icon)
        } else {
            holder.logo.setImageDrawable(null)
        }
        holder.logo.contentDescription = channel.title
        val now = DateTime.now()
        val onNow = item.epg.orEmpty().lastOrNull { it.liveBroadcastTime?.isAfter(now) == false }
        holder.programmeTitle.text = onNow?.title ?: channel.title
        holder.programmeTime.text = onNow?.liveBroadcastTime?.toString("HH:mm") ?: ""
        holder.itemView.setOnClickListener { onChannelClick(channel) }
    }
}
