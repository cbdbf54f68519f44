package se.tv4.tv4play.ui.mobile.showall

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.sport.SportEvent

/**
 * Runs the click for one ShowAll row. Type 0 is a clip, 1 an episode, 2 a movie, 3 a series, and
 * any other value a sport event. The item and the holder must both match that type, or the casts
 * throw.
 */
class ShowAllItemClickTracker(
    private val type: Int,
    private val holder: RecyclerView.ViewHolder,
    private val item: ShowAllAdapter.ShowAllItem,
): Function0<Unit> {

    override fun invoke() {
        when (type) {
            0 -> {
                (item as ShowAllAdapter.ShowAllItem.ClipItem).let {
                    (holder as ShowAllAdapter.ClipViewHolder).apply {
                        // The click is tracked before the holder's onClick runs. Items without
                        // tracking metadata skip tracking but still forward the click.
                        it.assetAndPanelTracking?.let { metaData ->
                            trackingManager.trackEvent(metaData.toClickEvent())
                        }
                        onClick(it.clip)
                    }
                }
            }
            1 -> {
                (item as ShowAllAdapter.ShowAllItem.EpisodeItem).let {
                    (holder as ShowAllAdapter.EpisodeViewHolder).apply {
                        it.assetAndPanelTracking?.let { metaData ->
                            trackingManager.trackEvent(metaData.toClickEvent())
                        }
                        onClick(it.episode)
                    }
                }
            }
            2 -> {
                (item as ShowAllAdapter.ShowAllItem.MovieItem).let {
                    (holder as ShowAllAdapter.MovieViewHolder).apply {
                        it.assetAndPanelTracking?.let { metaData ->
                            trackingManager.trackEvent(metaData.toClickEvent())
                        }
                        onClick(it.movie)
                    }
                }
            }
            3 -> {
                (item as ShowAllAdapter.ShowAllItem.SeriesItem).let { item ->
                    (holder as ShowAllAdapter.SeriesViewHolder).apply {
                        item.assetAndPanelTracking?.let { metaData ->
                            trackingManager.trackEvent(metaData.toClickEvent())
                        }
                        onClick(item.series)
                    }
                }
            }
            else -> {
                (item as ShowAllAdapter.ShowAllItem.SportEventItem).let { item ->
                    (holder as ShowAllAdapter.SportEventViewHolder).apply {
                        item.assetAndPanelTracking?.let { metaData ->
                            trackingManager.trackEvent(metaData.toClickEvent())
                        }
                        onClick(item.sportEvent)
                    }
                }
            }
        }
    }
}

/* The item's tracking and the holder's click under the names and arguments used above. */
private val ShowAllAdapter.ShowAllItem.ClipItem.assetAndPanelTracking get() = tracking
private val ShowAllAdapter.ShowAllItem.EpisodeItem.assetAndPanelTracking get() = tracking
private val ShowAllAdapter.ShowAllItem.MovieItem.assetAndPanelTracking get() = tracking
private val ShowAllAdapter.ShowAllItem.SeriesItem.assetAndPanelTracking get() = tracking
private val ShowAllAdapter.ShowAllItem.SportEventItem.assetAndPanelTracking get() = tracking
private fun ShowAllAdapter.ClipViewHolder.onClick(clip: Clip) = onClick(ShowAllAdapter.ShowAllItem.ClipItem(clip, item?.tracking))
private fun ShowAllAdapter.EpisodeViewHolder.onClick(episode: Episode) = onClick(ShowAllAdapter.ShowAllItem.EpisodeItem(episode, item?.tracking))
private fun ShowAllAdapter.MovieViewHolder.onClick(movie: Movie) = onClick(ShowAllAdapter.ShowAllItem.MovieItem(movie, item?.tracking))
private fun ShowAllAdapter.SeriesViewHolder.onClick(series: Series) = onClick(ShowAllAdapter.ShowAllItem.SeriesItem(series, item?.tracking))
private fun ShowAllAdapter.SportEventViewHolder.onClick(sportEvent: SportEvent) =
    onClick(ShowAllAdapter.ShowAllItem.SportEventItem(sportEvent, item?.tracking))
