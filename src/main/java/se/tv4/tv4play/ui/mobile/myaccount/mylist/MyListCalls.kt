package se.tv4.tv4play.ui.mobile.myaccount.mylist

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.decoration.GridItemMarginDecoration
import se.tv4.tv4play.ui.common.widgets.cards.TV4BasicDescriptionCard
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.common.widgets.cards.bindClip
import se.tv4.tv4play.ui.common.widgets.labels.bindMovie
import se.tv4.tv4play.ui.common.widgets.labels.bindSeries
import se.tv4.tv4play.ui.mobile.myaccount.mylist.MyListAdapter.Companion.MyListTab
import se.tv4.tv4playtab.databinding.FragmentMyListBinding

/*
 * The card, decoration and tracking calls of My list under the names its classes use them.
 */

/** A program card of the given size and image ratio. */
internal fun TV4BasicDescriptionCard(
    context: Context,
    size: TV4BasicDescriptionCard.TV4BasicDescriptionCardSize,
    ratio: TV4BasicDescriptionCard.TV4BasicDescriptionCardRatio,
) : TV4BasicDescriptionCard = TV4BasicDescriptionCard(context = context, attachToRoot = false, cardSize = size, imageRatio = ratio)

/** A clip card of the given size. */
internal fun TV4FullDescriptionCard(
    context: Context,
    size: TV4FullDescriptionCard.TV4FullDescriptionCardSize,
) : TV4FullDescriptionCard = TV4FullDescriptionCard(context = context, attachToParent = false, cardSize = size)

/** Binds a movie; [timestampFormatter] supplies the current time as a Calendar for the label. */
internal fun TV4BasicDescriptionCard.bindMovie(
    movie: Movie,
    lazyLoad: Boolean,
    displayContextMenu: Boolean,
    timestampFormatter: () -> Any?,
) : Unit = bindMovie(movie, provideNowUtc = { (timestampFormatter() as Calendar).timeInMillis })

internal fun TV4BasicDescriptionCard.bindSeries(
    series: Series,
    lazyLoad: Boolean,
    displayContextMenu: Boolean,
) : Unit = bindSeries(series)

/** Binds a clip; [timestampFormatter] supplies the current time as a Calendar for the label. */
internal fun TV4FullDescriptionCard.bindClip(
    clip: Clip,
    lazyLoad: Boolean,
    displayContextMenu: Boolean,
    timestampFormatter: () -> Any?,
) : Unit = bindClip(clip, showMoreAction = displayContextMenu) { timestampFormatter() as Calendar }

internal fun AssetMetaData.toImpression(): ImpressionEvent = toImpressionEvent()

/** Asks the screen to open the context menu with this configuration. */
internal fun MyListAdapter.OnItemClickListener.fire(config: ContextMenuConfig): Unit = onContextMenuRequested(config)

/** Reports a tab picked in the tab row. */
internal val MyListAdapter.TabsViewHolder.tabSelectedListener: (MyListTab) -> Unit
    get() = onTabSelectedListener::onTabSelected

/** Grid margins: [horizontalMargin] between cells, [verticalMargin] extra above the first row. */
internal fun GridItemMarginDecoration(horizontalMargin: Int, verticalMargin: Int = 0, positionOffset: Int = 0): GridItemMarginDecoration =
    GridItemMarginDecoration(spacing = horizontalMargin, firstRowExtra = verticalMargin, positionOffset = positionOffset)

/** The list of My list (layout id recycler_view). */
internal val FragmentMyListBinding?.contentView: RecyclerView
    get() = this!!.recyclerView
