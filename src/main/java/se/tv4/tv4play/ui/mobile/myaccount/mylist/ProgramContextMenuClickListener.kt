/*
 * Builds a context-menu config for a program row and hands it to the view holder's click listeners
 * when the row's menu is tapped.
 */
package se.tv4.tv4play.ui.mobile.myaccount.mylist

import android.view.View
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.ui.mobile.contextmenu.movieToContextMenuConfig
import se.tv4.tv4play.ui.mobile.contextmenu.seriesToContextMenuConfig

class ProgramContextMenuClickListener(
    val viewHolder: MyListAdapter.ProgramViewHolder,
    val item: MyListAdapter.MyListItem.ProgramItem,
    val viewType: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        viewHolder.clickListeners.onContextMenuRequested(
            // Variants 0 and 1 belong to movies, the rest to series
            when (viewType) {
                // The casts require programAsset to be a Movie for viewType 0 or 1 and a Series
                // for any other value, or a ClassCastException is thrown.
                0, 1 -> movieToContextMenuConfig(
                    item.programAsset as Movie
                )
                else -> seriesToContextMenuConfig(
                    item.programAsset as Series
                )
            }
        )
    }
}
