/*
 * Models every row the search list can show as a sealed hierarchy, where content items carry their
 * asset, position and query, and headers carry a title. viewType turns each subtype into an
 * integer constant that the grid span lookup switches on, and isSameItem compares rows by identity
 * rather than by all fields.
 */
package se.tv4.tv4play.ui.mobile.search.common

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.sport.SportEvent

sealed class SearchItem {
	enum class PanelItemType {
		MEDIA_PANEL,
		CLIPS_PANEL,
		SPORT_EVENTS_PANEL,
		PAGES_PANEL,
		LOAD_MORE_CELL
	}

	data class SearchProgramItem(
		val asset: ProgramAsset,
		val index: Int,
		val sectionTitle: String,
		val searchQuery: String?,
	) : SearchItem()

	data class SearchClipItem(
		val asset: Clip,
		val index: Int,
		val sectionTitle: String,
		val searchQuery: String?,
	) : SearchItem()

	data class SearchSportEventItem(
		val asset: SportEvent,
		val index: Int,
		val sectionTitle: String,
		val searchQuery: String?,
	) : SearchItem()

	data class SearchPageItem(
		val page: Page,
		val index: Int,
		val searchQuery: String?,
	) : SearchItem()

	object SearchLoadMoreItem : SearchItem()

	data class SearchSectionHeader(val sectionTitle: String) : SearchItem()

	data class SearchHistorySectionHeader(val sectionTitle: String) : SearchItem()

	/**
	 * Returns true only when both rows are the same subtype and share an asset or page id, or a
	 * header title. Index, sectionTitle and searchQuery of content items are ignored, so two
	 * program items with equal asset ids but indexes 2 and 5 still match. A SearchLoadMoreItem
	 * never matches anything, itself included.
	 */
	fun isSameItem(other: SearchItem): Boolean =
		when (this) {
			is SearchProgramItem ->
				when (other) {
					is SearchProgramItem -> asset.id == other.asset.id
					else -> false
				}

			is SearchClipItem ->
				when (other) {
					is SearchClipItem -> asset.id == other.asset.id
					else -> false
				}

			is SearchSportEventItem ->
				when (other) {
					is SearchSportEventItem -> asset.id == other.asset.id
					else -> false
				}

			is SearchPageItem ->
				when (other) {
					is SearchPageItem -> page.id == other.page.id
					else -> false
				}

			is SearchSectionHeader ->
				when (other) {
					is SearchSectionHeader -> sectionTitle == other.sectionTitle
					else -> false
				}

			is SearchHistorySectionHeader ->
				when (other) {
					is SearchHistorySectionHeader -> sectionTitle == other.sectionTitle
					else -> false
				}

			is SearchLoadMoreItem -> false
		}

	companion object {
		/**
		 * These values must stay distinct, since viewType and the span lookup tell rows apart only
		 * by them.
		 */
		const val PROGRAM_ITEM_VIEW_TYPE = 0
		const val CLIP_ITEM_VIEW_TYPE = 1
		const val SPORT_EVENT_ITEM_VIEW_TYPE = 2
		const val PAGE_ITEM_VIEW_TYPE = 3
		const val LOAD_MORE_ITEM_VIEW_TYPE = 4
		const val SECTION_HEADER_VIEW_TYPE = 5
		const val HISTORY_SECTION_HEADER_VIEW_TYPE = 6
	}

	/**
	 * The when is exhaustive over the sealed subtypes, so adding a subtype without a branch fails
	 * to compile.
	 */
	val viewType: Int
		get() = when (this) {
			is SearchProgramItem -> PROGRAM_ITEM_VIEW_TYPE
			is SearchClipItem -> CLIP_ITEM_VIEW_TYPE
			is SearchSportEventItem -> SPORT_EVENT_ITEM_VIEW_TYPE
			is SearchPageItem -> PAGE_ITEM_VIEW_TYPE
			is SearchLoadMoreItem -> LOAD_MORE_ITEM_VIEW_TYPE
			is SearchSectionHeader -> SECTION_HEADER_VIEW_TYPE
			is SearchHistorySectionHeader -> HISTORY_SECTION_HEADER_VIEW_TYPE
		}
}
