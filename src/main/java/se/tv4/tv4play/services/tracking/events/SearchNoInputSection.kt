/*
 * Names each no-input search section by the string reported for clicks.
 */
package se.tv4.tv4play.services.tracking.events

enum class SearchNoInputSection(val sectionName: String) {
    HISTORY("history"),
    POPULAR("popular"),
    POPULAR_CLIPS("popular_clips")
}
