/*
 * Asset type choices for filtering search results.
 */
package se.tv4.tv4play.ui.tv.search

enum class SearchAssetFilter {
	ALL,
	PROGRAMS,
	CLIPS,
	SPORT_EVENTS,
	PAGES
}
