/*
 * Plain data implementation of Season holding only id, title and episode count.
 */
package se.tv4.tv4play.domain.model.content.series

data class SeasonImpl(
    override val id: String,
    override val title: String,
    override val numberOfEpisodes: Int,
) : Season
