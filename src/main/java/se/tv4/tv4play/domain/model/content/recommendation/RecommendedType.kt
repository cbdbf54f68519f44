/*
 * Kinds of recommended asset; MOVIE is the only value listed.
 */
package se.tv4.tv4play.domain.model.content.recommendation

enum class RecommendedType {
    MOVIE,
}
