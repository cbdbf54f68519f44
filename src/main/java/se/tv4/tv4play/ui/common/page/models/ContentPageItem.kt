/*
 * Wraps one row of a content page: an item type plus an untyped payload, such as a panel, a
 * program asset or a title, with optional tracking and page details. isSameItem decides whether
 * two rows stand for the same entry by matching the type first and then an id or the payload
 * itself. hasContent reports whether a panel payload has anything to show.
 */
package se.tv4.tv4play.ui.common.page.models

import se.tv4.tv4play.domain.model.content.panel.ChannelPanel
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingPanel
import se.tv4.tv4play.domain.model.content.panel.EpisodesPanel
import se.tv4.tv4play.domain.model.content.panel.LivePanel
import se.tv4.tv4play.domain.model.content.panel.MediaPanel
import se.tv4.tv4play.domain.model.content.panel.PagesPanel
import se.tv4.tv4play.domain.model.content.panel.Panel
import se.tv4.tv4play.domain.model.content.panel.SportEventsPanel
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.services.tracking.content.PanelMetaData

data class ContentPageItem(
        val type: ItemType,
        val data: Any,
        val tracking: PanelMetaData?,
        val isFavorite: Boolean? = null,
        val pageBackgroundColor: Int? = null,
        val pageTitle: String? = null,
        val pageId: String? = null
) {
    /**
     * Rows of different types never match, and load-more cells never match even each other. Title
     * cells compare whole payloads; program cells compare ProgramAsset ids; every other type
     * compares Panel ids. Two payloads that are not of the expected class both give null ids and
     * so count as the same.
     */
    fun isSameItem(other: ContentPageItem): Boolean {
        return if (type == other.type && type != ItemType.LOAD_MORE_CELL) {
            if (type == ItemType.TITLE_CELL) {
                data == other.data
            } else if (type == ItemType.PROGRAM_CELL) {
                (data as? ProgramAsset)?.id == (other.data as? ProgramAsset)?.id
            } else {
                (data as? Panel)?.id == (other.data as? Panel)?.id
            }
        } else {
            false
        }
    }

    /**
     * A continue-watching panel with no items still counts as having content if another page can
     * be loaded. Any payload that is not one of the listed panel types counts as having content.
     */
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    fun hasContent(): Boolean =
        when (data) {
            is MediaPanel -> data.content.items.isNotEmpty()
            is EpisodesPanel -> data.content.items.isNotEmpty()
            is ClipsPanel -> data.content.items.isNotEmpty()
            is SportEventsPanel -> data.content.items.isNotEmpty()
            is PagesPanel -> data.content.items.isNotEmpty()
            is ChannelPanel -> data.content.items.isNotEmpty()
            is LivePanel -> data.content.items.isNotEmpty()
            is ContinueWatchingPanel -> data.content.items.isNotEmpty() || data.content.pagination.hasNextPage
            else -> true
        }

    enum class ItemType {
        MEDIA_PANEL,
        CLIPS_PANEL,
        EPISODES_PANEL,
        LIVE_PANEL,
        SINGLE_PANEL_TOP_ASSET,
        SINGLE_PANEL_ASSET,
        THEME_PANEL,
        TITLE_CELL,
        PROGRAM_CELL,
        SPORT_EVENTS_PANEL,
        PAGES_PANEL,
        CHANNEL_PANEL,
        CHANNEL_PANEL_EPG,
        LOAD_MORE_CELL,
        CONTINUE_WATCHING_PANEL,
    }
}
