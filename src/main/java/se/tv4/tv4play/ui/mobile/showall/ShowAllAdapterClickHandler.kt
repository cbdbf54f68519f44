package se.tv4.tv4play.ui.mobile.showall

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.ui.mobile.contextmenu.clipToContextMenuConfig
import se.tv4.tv4play.ui.mobile.contextmenu.episodeToContextMenuConfig

/**
 * Forwards clicks on ShowAll list items to the adapter's callbacks, chosen by [type].
 */
class ShowAllAdapterClickHandler(
    private val adapter: ShowAllAdapter,
    private val type: Int,
): Function1<Any, Unit> {

    /**
     * The cast in each branch must match [type], or it throws ClassCastException. Types 0 and 1
     * open the program page, and 2 and 4 open the player. Clips use assetId, not id. Any type
     * above 5 treats the argument as a SportEvent.
     */
    override fun invoke(o: Any) =
        when (type) {
            0 -> adapter.onOpenProgram((o as Movie).id)
            1 -> adapter.onOpenProgram((o as Series).id)
            2 -> adapter.onOpenPlayer((o as Episode).id)
            3 -> adapter.onOpenMoreOptions((o as Episode).episodeToContextMenuConfig())
            4 -> adapter.onOpenPlayer((o as Clip).assetId)
            5 -> adapter.onOpenMoreOptions((o as Clip).clipToContextMenuConfig())
            else -> adapter.onOpenProgram((o as SportEvent).id)
        }
}
