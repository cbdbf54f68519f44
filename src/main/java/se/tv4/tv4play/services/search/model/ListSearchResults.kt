/*
 * Models two shapes of list search results: one mixed asset list, or separate lists per content
 * type where only programs is required. Both expose empty and totalHits for SearchState.
 */
package se.tv4.tv4play.services.search.model

import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.sport.SportEvent

public sealed class ListSearchResults {
    public data class AllListSearchResults(
        val all: SearchResult<Asset>,
    ) : ListSearchResults() {
        val empty = all.empty

        val totalHits = all.totalHits
    }

    public data class TypedListSearchResults(
        val programs: SearchResult<ProgramAsset>,
        val clips: SearchResult<Clip>?,
        val sportEvents: SearchResult<SportEvent>?,
        val pages: SearchResult<Page>?,
    ) : ListSearchResults() {
        /**
         * A null list counts as empty, so with clips, sportEvents and pages all null, programs
         * alone decides.
         */
        val empty =
            programs.empty &&
                (clips?.empty ?: true) &&
                (sportEvents?.empty ?: true) &&
                (pages?.empty ?: true)

        val totalHits = programs.totalHits
    }
}
