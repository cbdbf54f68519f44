package se.tv4.tv4play.ui.mobile.contextmenu

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig

// The phone context menus of a clip and an episode, as members of the asset.
fun Clip.toContextMenuConfig(): ContextMenuConfig = clipToContextMenuConfig(this)

fun Episode.toContextMenuConfig(): ContextMenuConfig = episodeToContextMenuConfig(this)
