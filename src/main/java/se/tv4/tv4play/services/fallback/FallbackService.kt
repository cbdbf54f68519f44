package se.tv4.tv4play.services.fallback

import se.tv4.tv4play.domain.model.content.fallback.FallbackPage

/**
 * Only a failure of the bundled copy reaches callers as an exception.
 */
interface FallbackService {

    /**
     * Tries to fetch the remote fallback page directly, if it fails load the fallback page from
     * a local JSON file.
     */
    suspend fun fetchFallbackPage(): FallbackPage
}
