package se.tv4.tv4play.api.deeplink

/**
 * Api communication related to deep links.
 */
public interface DeepLinkTransformApi {

    /**
     * Transform a deep link through the deep link transform service.
     *
     * @param url The deep link that should be transformed.
     * @return The transformed deep link. If the request fails with an HTTP error, null is returned.
     */
    public suspend fun transformDeepLink(url: String): String?
}
