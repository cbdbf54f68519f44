/*
 * Season that also carries its loaded episode content, slug and an optional initial sort order.
 * Content from another SeasonWithEpisodes can be merged into it.
 */
package se.tv4.tv4play.domain.model.content.series

data class SeasonWithEpisodes(
    override val id: String,
    override val title: String,
    override val numberOfEpisodes: Int,
    val initialSortOrder: SortOrder?,
    val slug: String,
    val content: SeasonContent,
) : Season {

    /**
     * Keeps this season's metadata and pagination and takes only the argument's items. The two
     * item lists are concatenated without removing duplicates.
     */
    fun appendSeasonContent(season: SeasonWithEpisodes): SeasonWithEpisodes =
        this.copy(
            content = SeasonContent(
                season.content.items + content.items,
                content.pagination
            )
        )
}
