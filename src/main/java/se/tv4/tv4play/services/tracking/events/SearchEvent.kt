/*
 * Models four search analytics events, and each one supplies its own event name and builds its own
 * Bundle. Enum fields are sent by their string names, such as rawValue or viewTypeName. List
 * positions are sent one-based, and lists of search types are flattened into one comma-separated
 * string.
 */
package se.tv4.tv4play.services.tracking.events

import android.os.Bundle
import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchTypes
import se.tv4.tv4play.services.tracking.util.putIntegerAsLong
import se.tv4.tv4play.services.tracking.util.putTruncatedString

sealed class SearchEvent : AnyEvent {

    /**
     * pageName defaults to /search, so callers supply only the term and the result count.
     */
    data class SearchResult(
        val pageName: String = "/search",
        val searchedTerm: String,
        val resultCount: Int
    ) : SearchEvent() {
        override fun eventName(): String = "search_result"

        override fun toBundle() = Bundle().apply {
            putTruncatedString("page_name", pageName)
            putTruncatedString("search_term", searchedTerm)
            putIntegerAsLong("search_number_of_items", resultCount)
        }
    }

    data class SearchListClick(
        val query: String,
        val id: String,
        val type: ListSearchTypes,
        val index: Int,
        val types: List<ListSearchTypes>
    ) : SearchEvent() {

        override fun eventName(): String = "search_list_result_click"

        override fun toBundle() = Bundle().apply {
            putTruncatedString("query", query)
            putTruncatedString("id", id)
            putTruncatedString("type", type.rawValue)
            // index is zero-based, and adding one gives the reported position, so the first item
            // is sent as 1.
            putIntegerAsLong("position", index + 1)
            // view is always list for this event, because the class takes no view type from the
            // caller.
            putTruncatedString("view", SearchViewType.LIST.viewTypeName)
            // Types with raw values a and b are sent as "a, b", and an empty list gives an empty
            // string.
            putTruncatedString("types", types.joinToString(", ") { it.rawValue })
        }
    }

    data class SearchAbandonment(
        val abandonmentType: SearchAbandonmentType,
        val viewType: SearchViewType,
        val query: String?,
        val types: List<ListSearchTypes>
    ) : SearchEvent() {
        override fun eventName(): String = "search_abandonment"

        override fun toBundle(): Bundle = Bundle().apply {
            // Unlike in SearchListClick, query may be null here and is passed on as it is.
            putTruncatedString("query", query)
            putTruncatedString("action_type", abandonmentType.abandonmentTypeName)
            putTruncatedString("view", viewType.viewTypeName)
            putTruncatedString("types", types.joinToString(", ") { it.rawValue })
        }
    }

    data class SearchNoInputClick(
        val id: String,
        val type: ListSearchTypes,
        val index: Int,
        val section: SearchNoInputSection
    ) : SearchEvent() {

        override fun eventName(): String = "search_no_input_click"

        override fun toBundle() = Bundle().apply {
            putTruncatedString("id", id)
            putTruncatedString("type", type.rawValue)
            putIntegerAsLong("position", index + 1)
            putTruncatedString("section", section.sectionName)
        }
    }
}
