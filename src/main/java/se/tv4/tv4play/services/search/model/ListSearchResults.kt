package se.tv4.tv4play.services.search.model

public sealed class ListSearchResults {
    public data class AllListSearchResults(
        val all: SearchResult,
    ) : ListSearchResults() {
        val empty = all.empty

        val totalHits = all.totalHits
    }

    public data class TypedListSearchResults(
        val programs: SearchResult,
        val clips: SearchResult?,
        val sportEvents: SearchResult?,
        val pages: SearchResult?,
    ) : ListSearchResults() {
        /**
         * A null category counts as empty, so this is true only when programs and every present
         * category hold no items.
         */
        val empty =
            programs.empty &&
                (clips?.empty ?: true) &&
                (sportEvents?.empty ?: true) &&
                (pages?.empty ?: true)

        /**
         * Hits from programs only.
         */
        val totalHits = programs.totalHits
    }
}
