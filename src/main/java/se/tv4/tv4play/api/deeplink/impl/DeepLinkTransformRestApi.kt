package se.tv4.tv4play.api.deeplink.impl

import retrofit2.http.GET
import retrofit2.http.Url

/**
 * The whole request URL is the transform service URL followed by the encoded link.
 */
interface DeepLinkTransformRestApi {
    @GET
    suspend fun transformDeepLink(@Url url: String): DeepLinkRestResponse
}
