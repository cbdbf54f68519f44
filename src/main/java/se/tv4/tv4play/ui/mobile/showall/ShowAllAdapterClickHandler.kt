/*
 * Wraps the raw clicked object in the matching ShowAllItem, always with null tracking, and sends
 * it to one of three adapter callbacks: types 0, 1 and any value outside 0 to 5 open a program, 2
 * and 4 open the player, 3 and 5 open more options.
 */
package se.tv4.tv4play.ui.mobile.showall

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.sport.SportEvent

/**
 * Forwards clicks on ShowAll list items to the adapter's callbacks, chosen by [type].
 */
class ShowAllAdapterClickHandler(
    private val adapter: ShowAllAdapter,
    private val type: Int,
): Function1<Any, Unit> {

    override fun invoke(o: Any) =
        when (type) {
            // Each cast assumes the argument matches the type, so a Series passed with type 0
            // throws ClassCastException.
            0 -> adapter.onOpenProgram(ShowAllAdapter.ShowAllItem.MovieItem(o as Movie, null))
            1 -> adapter.onOpenProgram(ShowAllAdapter.ShowAllItem.SeriesItem(o as Series, null))
            2 -> adapter.onOpenPlayer(ShowAllAdapter.ShowAllItem.EpisodeItem(o as Episode, null))
            3 -> adapter.onOpenMoreOptions(ShowAllAdapter.ShowAllItem.EpisodeItem(o as Episode, null))
            4 -> adapter.onOpenPlayer(ShowAllAdapter.ShowAllItem.ClipItem(o as Clip, null))
            5 -> adapter.onOpenMoreOptions(ShowAllAdapter.ShowAllItem.ClipItem(o as Clip, null))
            else -> adapter.onOpenProgram(ShowAllAdapter.ShowAllItem.SportEventItem(o as SportEvent, null))
        }
}
