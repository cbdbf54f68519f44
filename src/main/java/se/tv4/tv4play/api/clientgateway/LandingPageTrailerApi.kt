/*
 * Declares fetching the landing page trailer as a nullable string.
 */
package se.tv4.tv4play.api.clientgateway

interface LandingPageTrailerApi {
    suspend fun getLandingPageTrailer(): String?
}
