/*
 * Declares fetching a series with personalized content by id, or null.
 */
package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.series.SeriesWithPersonalizedContent

interface PersonalizedMediaApi {
    suspend fun getPersonalizedMedia(id: String): SeriesWithPersonalizedContent?
}
