package se.tv4.tv4play.ui.tv.lists.multiple.model

import se.tv4.tv4play.ui.tv.lists.asset.model.TV4AssetListItem
import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItem
import se.tv4.tv4play.ui.tv.lists.tab.model.TV4TabListItem

/** Items of a clips row or grid. */
typealias AssetListItem = TV4ClipListItem

/** Items of a programs, sport events, pages or asset row or grid. */
typealias TV4PlayCase = TV4AssetListItem

/** Items of a tabs row. */
typealias TabMenuItem = TV4TabListItem
