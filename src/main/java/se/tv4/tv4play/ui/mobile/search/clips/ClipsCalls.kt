package se.tv4.tv4play.ui.mobile.search.clips

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard
import se.tv4.tv4play.ui.common.widgets.cards.bindClip
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuFragment as TvContextMenuFragment

/*
 * The context menu and card calls of the clip results under the names their callers use.
 */

/** The phone context menu for this configuration, opened from [pagePanelSource]. */
internal fun ContextMenuFragment.Companion.newInstance(contextMenuConfig: ContextMenuConfig, pagePanelSource: PagePanelSource): ContextMenuFragment =
    newInstance(config = contextMenuConfig, panelSource = pagePanelSource)

/** The TV context menu for this configuration, opened from [pagePanelSource]. */
internal fun TvContextMenuFragment.Companion.newInstance(contextMenuConfig: ContextMenuConfig, pagePanelSource: PagePanelSource): TvContextMenuFragment =
    newInstance(config = contextMenuConfig, panelSource = pagePanelSource)

/** Binds a clip result; [showMoreAction] shows the card's more button. */
internal fun TV4FullDescriptionCard.bindClip(item: Clip, showMoreAction: Boolean): Unit =
    bindClip(clip = item, showMoreAction = showMoreAction) { DateTimeUtils.gmtCalendar() }
