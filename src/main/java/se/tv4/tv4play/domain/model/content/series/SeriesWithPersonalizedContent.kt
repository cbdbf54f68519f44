/*
 * Extends Series with an optional suggested episode, and both series models implement it.
 */
package se.tv4.tv4play.domain.model.content.series

interface SeriesWithPersonalizedContent : Series {
    val suggestedEpisode: SuggestedEpisode?
}
