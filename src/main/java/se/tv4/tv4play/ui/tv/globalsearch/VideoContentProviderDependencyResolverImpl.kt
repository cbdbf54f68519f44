/*
 * Resolves the search API and remote config cache once the application is ready and remote config
 * has loaded. getDependencies first polls readiness and then runs the load action. It builds
 * VideoContentDependencies only if that action reports success, otherwise it logs and returns
 * null. Each provider is a lambda, so nothing is fetched until getDependencies runs.
 */
package se.tv4.tv4play.ui.tv.globalsearch

import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.app.TV4Application
import se.tv4.tv4play.services.remoteconfig.LoadRemoteConfigAction
import timber.log.Timber
import kotlin.coroutines.coroutineContext

/**
 * Responsible for supply necessary dependencies for the VideoContentProvider.<br>
 * If dependencies aren't available, they'll supply null
 */
class VideoContentProviderDependencyResolverImpl(
    private val provideApplication: () -> TV4Application,
    private val provideSearchApi: () -> SearchApi,
    private val provideLoadRemoteConfigAction: () -> LoadRemoteConfigAction,
    private val provideRemoteConfigCache: () -> RemoteConfigCache
    ) : VideoContentProviderDependencyResolver {

    override suspend fun getDependencies(): VideoContentDependencies? {
        waitOnApplication()

        // The first call obtains the action and the second invokes it; its Boolean result picks
        // the branch.
        return if (provideLoadRemoteConfigAction()()) {
            VideoContentDependencies(provideSearchApi(), provideRemoteConfigCache())
        } else {
            Timber.w(Exception("Failed to load remote config"), "Failed to provide video content provider dependencies")
            null
        }
    }

    /**
     * Has no timeout and returns only when ready becomes true or the coroutine is cancelled.
     */
    suspend fun waitOnApplication() {
        // Polls until the application reports that it is ready
        while (!provideApplication().ready) {
            // If ready first reads true at 400 ms, the loop has delayed four times.
            delay(100)
            coroutineContext.ensureActive()
        }
    }
}
