/*
 * Pairs an Episode with an optional call-to-action text and a start-over flag.
 */
package se.tv4.tv4play.domain.model.content.series

data class SuggestedEpisode(val id: String, val humanCallToAction: String?, val episode: Episode, val isStartOverEnabled: Boolean)
