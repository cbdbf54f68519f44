package se.tv4.tv4play.services.remoteconfig.impl

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import se.tv4.tv4play.api.remoteconfig.RemoteConfigStore
import se.tv4.tv4play.api.remoteconfig.WritableRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.FirebaseRemoteConfigApi
import se.tv4.tv4play.api.storage.AnalyticsSettingsStore
import se.tv4.tv4play.api.storage.AppRatingStore
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.api.util.FirebaseApiException
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.services.remoteconfig.LoadRemoteConfigAction
import se.tv4.tv4play.services.util.ConstantBackoffStrategy
import se.tv4.tv4play.services.util.RetryStrategy
import timber.log.Timber

class LoadRemoteConfigActionImpl(
    private val configApi: FirebaseRemoteConfigApi,
    private val buildConfig: TV4BuildConfig,
    private val configCache: WritableRemoteConfigCache,
    private val configStore: RemoteConfigStore,
    private val appRatingStore: AppRatingStore,
    private val analyticsStore: AnalyticsSettingsStore,
    private val playerStore: PlayerSettingsStore,
    private val provideMillisSinceBoot: () -> Long,
) : LoadRemoteConfigAction {

    // Last successful fetch, for throttling
    private var lastFetchMillis: Long? = null

    /*
     * Reference to the latest started fetch, for concurrent callers to await while it is active.
     */
    private var fetchJob: Deferred<Boolean>? = null

    override suspend operator fun invoke(): Boolean = coroutineScope {
        // Only a fetch that is still running is shared. A finished one falls through to the
        // throttle check, so its result is never reused.
        fetchJob?.takeIf { it.isActive }?.let {
            return@coroutineScope it.await()
        }

        // throttle fetch
        lastFetchMillis?.let { lastFetch ->
            if (provideMillisSinceBoot() - lastFetch < THROTTLE_FETCH_MILLIS) {
                // Reports the earlier success. lastFetchMillis is set only on success, so after a
                // failure the next call fetches at once.
                return@coroutineScope true
            }
        }

        // start new fetch and update fetchJob ref to await from other callers
        return@coroutineScope async {
            try {
                // Failed attempts are logged and retried with a constant FETCH_BACKOFF_MILLIS
                // delay. A FirebaseApiException that escapes retry yields false.
                retry(
                    strategy = ConstantBackoffStrategy(FETCH_MAX_RETRIES, FETCH_BACKOFF_MILLIS),
                    onRetryableError = { e, attempt -> Timber.d(e, "Failed retry $attempt") },
                ) {
                    // force a fetch only when the app version differs from the stored one
                    val hasChanges = buildConfig.versionCode != configStore.getVersion()
                    loadConfig(fetch = hasChanges)
                }
                lastFetchMillis = provideMillisSinceBoot()
                return@async true
            } catch (e: FirebaseApiException) {
                Timber.e(e, "Failed to fetch remote config")
                return@async false
            }
        }.also {
            // Stored before awaiting, so callers arriving during the fetch find it active and
            // share its result.
            fetchJob = it
        }.await()
    }

    private suspend fun loadConfig(fetch: Boolean) {
        val remoteConfig = configApi.loadConfig(force = fetch)
        configCache.setConfig(remoteConfig)
        Timber.d("Saving config to stores $remoteConfig")
        // The version is saved only after the fetched config is cached, so a failed forced fetch
        // is forced again next time.
        configStore.setVersion(buildConfig.versionCode)
        appRatingStore.isAppRatingEnabled = remoteConfig.isAppRatingEnabled
        analyticsStore.sifoAnalyticsEnabled = remoteConfig.isSifoAnalyticsEnabled
        playerStore.videoQualityTv = remoteConfig.videoQualityTv
        playerStore.videoQualityMobile = remoteConfig.videoQualityMobile
    }

    companion object {
        /**
         * For example, a success at 10000 ms since boot throttles calls until 15000 ms.
         */
        private const val THROTTLE_FETCH_MILLIS = 5000L // don't call fetch in succession
        private const val FETCH_MAX_RETRIES = 2
        private const val FETCH_BACKOFF_MILLIS = 2000L
    }
}

/**
 * Runs [block] once more than the strategy's attempts. A failed load before the last attempt is
 * reported to [onRetryableError] and tried again after the strategy's delay; the last one reaches
 * the caller.
 */
private suspend inline fun <R> retry(
    strategy: RetryStrategy,
    onRetryableError: (FirebaseApiException, Int) -> Unit,
    block: () -> R,
): R {
    for (attempt in 0..<strategy.getMaxAttempts()) {
        try {
            return block()
        } catch (e: FirebaseApiException) {
            onRetryableError(e, attempt)
            delay(strategy.getDelay(attempt))
        }
    }
    return block()
}
