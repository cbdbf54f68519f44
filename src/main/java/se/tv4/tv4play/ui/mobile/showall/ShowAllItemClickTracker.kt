/*
 * Runs the click for one bound ShowAll row. The type fixed at construction decides which item
 * subclass and view holder the captured pair is cast to: 0 clip, 1 episode, 2 movie, 3 series, and
 * any other value a sport event. If the item carries tracking metadata, a click event built from
 * it goes through the holder's trackingManager, and then the holder's onClick receives the item.
 * Item and holder are captured when the tracker is created, so a click always refers to the
 * binding that created it.
 */
package se.tv4.tv4play.ui.mobile.showall

import androidx.recyclerview.widget.RecyclerView

class ShowAllItemClickTracker(
    private val type: Int,
    private val holder: RecyclerView.ViewHolder,
    private val item: ShowAllAdapter.ShowAllItem,
): Function0<Unit> {

    override fun invoke() {
        when (type) {
            // Tracking is sent before onClick. An item with null tracking skips the event but
            // still reaches onClick. A mismatched type, item or holder throws ClassCastException.
            0 -> {
                (item as ShowAllAdapter.ShowAllItem.ClipItem).let {
                    (holder as ShowAllAdapter.ClipViewHolder).apply {
                        it.tracking?.let { metaData ->
                            trackingManager.trackEvent(metaData.toClickEvent())
                        }
                        onClick(it)
                    }
                }
            }
            1 -> {
                (item as ShowAllAdapter.ShowAllItem.EpisodeItem).let {
                    (holder as ShowAllAdapter.EpisodeViewHolder).apply {
                        it.tracking?.let { metaData ->
                            trackingManager.trackEvent(metaData.toClickEvent())
                        }
                        onClick(it)
                    }
                }
            }
            2 -> {
                (item as ShowAllAdapter.ShowAllItem.MovieItem).let {
                    (holder as ShowAllAdapter.MovieViewHolder).apply {
                        it.tracking?.let { metaData ->
                            trackingManager.trackEvent(metaData.toClickEvent())
                        }
                        onClick(it)
                    }
                }
            }
            // From here on, the lambda parameter shadows the item field under the same name. The
            // behaviour matches the branches above.
            3 -> {
                (item as ShowAllAdapter.ShowAllItem.SeriesItem).let { item ->
                    (holder as ShowAllAdapter.SeriesViewHolder).apply {
                        item.tracking?.let { metaData ->
                            trackingManager.trackEvent(metaData.toClickEvent())
                        }
                        onClick(item)
                    }
                }
            }
            else -> {
                (item as ShowAllAdapter.ShowAllItem.SportEventItem).let { item ->
                    (holder as ShowAllAdapter.SportEventViewHolder).apply {
                        item.tracking?.let { metaData ->
                            trackingManager.trackEvent(metaData.toClickEvent())
                        }
                        onClick(item)
                    }
                }
            }
        }
    }
}
