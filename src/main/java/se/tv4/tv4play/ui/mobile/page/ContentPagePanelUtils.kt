/*
 * Helpers that pick a single panel's image and background color by screen shape, and decide
 * whether a paginated panel's list is worth paging.
 */
package se.tv4.tv4play.ui.mobile.page

import android.content.Context
import androidx.core.content.ContextCompat
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.panel.ChannelPanel
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.panel.EpisodesPanel
import se.tv4.tv4play.domain.model.content.panel.MediaPanel
import se.tv4.tv4play.domain.model.content.panel.PaginatedPanel
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.domain.model.content.panel.SportEventsPanel
import android.graphics.Color
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.mobile.util.isLandscape

internal fun SinglePanel.getPanelImage(context: Context): ImageWithMeta? {
  val isLandscape = context.isLandscape()
  val isDevice = context.isTablet()

  return with(images) {
    // Landscape screens and tablets use the 16x9 image, while a portrait phone uses the 2x3 image.
    if (isLandscape || isDevice) {
      image16x9
    } else {
      image2x3
    }
  }
}

internal fun SinglePanel.getPanelBackgroundColor(context: Context): Int {
  val panelImage = getPanelImage(context)

  // The image's color string goes through Color.parseColor, which throws on an unparseable string;
  // with no image or no color, the background color resource is used.
  return panelImage?.backgroundColor?.let { Color.parseColor(it) } ?: ContextCompat.getColor(context, R.color.background)
}

internal fun PaginatedPanel.canPaginate(): Boolean {
  // Panel types other than these five always count as pageable.
  val items = when (this) {
    is ChannelPanel -> this.content.items
    is ClipsPanel -> this.content.items
    is EpisodesPanel -> this.content.items
    is MediaPanel -> this.content.items
    is SportEventsPanel -> this.content.items
    else -> return true
  }

  // && binds tighter than ||. For example, 3 items with a next page and totalCount 12 gives true,
  // but 3 items with totalCount 4 gives false.
  val hasMorePagesIfNeeded = items.size >= 5 || toPaginated().pagination.hasNextPage && toPaginated().pagination.totalCount >= 5

  return hasMorePagesIfNeeded
}
