/*
 * Builds the transform request URL by URL-encoding the given link and appending it to the
 * configured transform base URL. It then returns the new link from the REST reply, or logs and
 * returns null when an HTTP error occurs.
 */
package se.tv4.tv4play.api.deeplink.impl

import java.net.URLEncoder
import retrofit2.HttpException
import se.tv4.tv4play.api.deeplink.DeepLinkTransformApi
import se.tv4.tv4play.domain.model.config.UrlConfig
import timber.log.Timber

public class DeepLinkTransformApiImpl(
    private val deepLinkRestApi: DeepLinkTransformRestApi,
    private val urlConfig: UrlConfig,

    ) : DeepLinkTransformApi {

    override suspend fun transformDeepLink(url: String): String? {
        // Encoding keeps characters such as & and ? in the link from splitting the request URL.
        val encodedUrl = URLEncoder.encode(url, "UTF-8")
        val deepLinkUrl = "${urlConfig.deepLinkTransformUrl()}$encodedUrl"
        return try {
            deepLinkRestApi.transformDeepLink(deepLinkUrl).new
        }
        catch (e: HttpException) {
            Timber.e(e, "Error transforming deeplink $url")
            null
        }
    }
}
