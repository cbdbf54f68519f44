package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The loading row at the end of a season's episodes; the adapter calls [onLoadMoreEpisodes] on each bind. */
class EpisodesLoadingMoreViewHolder(
    itemView: View,
    val onLoadMoreEpisodes: () -> Unit
) : RecyclerView.ViewHolder(itemView)
