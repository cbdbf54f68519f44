package se.tv4.tv4play.ui.tv.globalsearch

/**
 * Responsible for supply necessary dependencies for the VideoContentProvider
 */
interface VideoContentProviderDependencyResolver {
    /**
     * Null means search cannot be served, and no cursor is returned.
     */
    suspend fun getDependencies(): VideoContentDependencies?
}
