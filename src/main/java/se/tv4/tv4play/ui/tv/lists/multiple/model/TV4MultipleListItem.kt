/*
 * Models the rows of a multi-section list screen as a closed set of variants, each tagged with an
 * id and a type constant from the nested enum. Most variants carry clip or asset items with an
 * optional title and subtitle, and some add a card size override; the tabs variant carries tab
 * items and a tabs mode. Code that consumes rows can branch either on the sealed subclass or on
 * its type tag.
 */
package se.tv4.tv4play.ui.tv.lists.multiple.model

import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard.TV4FullDescriptionCardSize
import se.tv4.tv4play.ui.tv.lists.tab.TV4TabsMode
import se.tv4.tv4play.ui.tv.lists.asset.model.TV4AssetListItem
import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItem
import se.tv4.tv4play.ui.tv.lists.tab.model.TV4TabListItem

/**
 * Each subclass overrides id and also passes that same value to this constructor, so both copies
 * agree; every subclass shown passes a non-null type even though the parameter allows null.
 */
sealed class TV4MultipleListItem(open val id: String?, val type: TV4MultipleListItemType?) {
    /**
     * Each constant's id string is spelled exactly like its name.
     */
    enum class TV4MultipleListItemType(val id: String) {
        TABS("TABS"),
        CLIP_LIST("CLIP_LIST"),
        CLIP_GRID("CLIP_GRID"),
        PROGRAM_LIST("PROGRAM_LIST"),
        PROGRAM_GRID("PROGRAM_GRID"),
        ASSET_GRID("ASSET_GRID"),
        SPORT_EVENT_LIST("SPORT_EVENT_LIST"),
        SPORT_EVENT_GRID("SPORT_EVENT_GRID"),
        PAGE_LIST("PAGE_LIST"),
        PAGE_GRID("PAGE_GRID"),
        LOAD_MORE("LOAD_MORE"),
    }

    /**
     * The id is always the constant "tabs", so two tab rows in one list would share an id.
     */
    data class TV4MultipleListTabsListItem(
        val items: List<TV4TabListItem>,
        val tabsMode: TV4TabsMode,
    ) : TV4MultipleListItem("tabs", TV4MultipleListItemType.TABS)

    data class TV4MultipleListClipsListItem(
        override val id: String,
        val title: String,
        val subTitle: String? = null,
        val items: List<TV4ClipListItem>,
        val cardSizeOverride: TV4FullDescriptionCardSize? = null,
    ) : TV4MultipleListItem(id, TV4MultipleListItemType.CLIP_LIST)

    /**
     * Grid rows of this kind default to one fixed id; two such grids built with the default would
     * collide.
     */
    data class TV4MultipleListClipsGridItem(
        override val id: String = "section_id_clips_grid",
        val title: String?,
        val items: List<TV4ClipListItem>,
    ) : TV4MultipleListItem(id, TV4MultipleListItemType.CLIP_GRID)

    /**
     * Every field is nullable with a default, so a row with no id, title or items can be built.
     */
    data class TV4MultipleListProgramsListItem(
        override val id: String? = null,
        val title: String? = null,
        val subTitle: String? = null,
        val items: List<TV4AssetListItem>? = null,
    ) : TV4MultipleListItem(id, TV4MultipleListItemType.PROGRAM_LIST)

    data class TV4MultipleListProgramsGridItem(
        override val id: String,
        val title: String?,
        val items: List<TV4AssetListItem>,
    ) : TV4MultipleListItem(id, TV4MultipleListItemType.PROGRAM_GRID)

    data class TV4AssetGridItem(
        override val id: String,
        val title: String?,
        val subTitle: String? = null,
        val items: List<TV4AssetListItem>,
    ) : TV4MultipleListItem(id, TV4MultipleListItemType.ASSET_GRID)

    data class TV4MultipleListSportEventsListItem(
        override val id: String? = null,
        val title: String? = null,
        val subTitle: String? = null,
        val items: List<TV4AssetListItem>? = null,
        val cardSizeOverride: TV4FullDescriptionCardSize? = null,
    ) : TV4MultipleListItem(id, TV4MultipleListItemType.SPORT_EVENT_LIST)

    data class TV4MultipleListSportEventsGridItem(
        override val id: String = "section_id_sport_events_grid",
        val title: String?,
        val items: List<TV4AssetListItem>,
    ) : TV4MultipleListItem(id, TV4MultipleListItemType.SPORT_EVENT_GRID)

    data class TV4MultipleListPagesListItem(
        override val id: String? = null,
        val title: String? = null,
        val subTitle: String? = null,
        val items: List<TV4AssetListItem>? = null,
    ) : TV4MultipleListItem(id, TV4MultipleListItemType.PAGE_LIST)

    data class TV4MultipleListPagesGridItem(
        override val id: String = "section_id_pages_grid",
        val title: String?,
        val items: List<TV4AssetListItem>,
    ) : TV4MultipleListItem(id, TV4MultipleListItemType.PAGE_GRID)

    /**
     * This is a plain class rather than a data class, so equality is by reference and only the
     * shared instance below compares equal to itself.
     */
    class TV4MultipleListLoadMoreItem(
        id: String,
        type: TV4MultipleListItemType,
    ) : TV4MultipleListItem(id, type) {
        companion object {
            /**
             * One shared load-more row with a fixed id and the LOAD_MORE type.
             */
            val loadMore = TV4MultipleListLoadMoreItem(
                id = "load_more",
                type = TV4MultipleListItemType.LOAD_MORE,
            )
        }
    }
}
