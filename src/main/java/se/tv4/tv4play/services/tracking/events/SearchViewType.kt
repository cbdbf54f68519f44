/*
 * Maps each search view to the view name sent with search events.
 */
package se.tv4.tv4play.services.tracking.events

enum class SearchViewType(val viewTypeName: String) {
    LIST("list"),
    FACET("facet"),
    PANEL("panel"),
    NO_INPUT("no_input")
}
