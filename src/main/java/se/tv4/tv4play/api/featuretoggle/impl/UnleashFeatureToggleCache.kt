/*
 * Manages one Unleash feature-toggle client whose lifetime follows startPolling and stopPolling.
 * startPolling creates the client with the current user's id as context, or only refreshes that
 * context if polling is already on. updateContext resends the user id only while polling is
 * active. stopPolling clears the flag and stops the client on the IO scope. contextVersion is
 * incremented when a context update completes and from the auto-poll callback.
 */
package se.tv4.tv4play.api.featuretoggle.impl

import io.getunleash.UnleashClient
import io.getunleash.UnleashConfig
import io.getunleash.UnleashContext
import io.getunleash.polling.PollingModes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.featuretoggle.FeatureToggleCache
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.config.UrlConfig
import timber.log.Timber

public class UnleashFeatureToggleCache(
    private val userStore: UserStore,
    private val urlConfig: UrlConfig,
    private val ioScope: CoroutineScope,
) : FeatureToggleCache {

    private var client: UnleashClient? = null
    private val contextVersion = MutableStateFlow(0L)

    /**
     * Gates updateContext, so while this is false context changes are ignored even though a
     * stopped client is still held.
     */
    private var pollingActive: Boolean = false

    override fun updateContext() {
        if (pollingActive) {
            Timber.d("Unleash update context")
            client
                ?.updateContext(
                    UnleashContext
                        .newBuilder()
                        .appName("mtv-android")
                        .userId(userStore.getUser().userId.id)
                        .build()
                )
                ?.thenApply { contextVersion.value += 1 }
        }
    }

    override fun stopPolling() {
        Timber.d("Unleash stop polling")
        pollingActive = false
        // The client is captured here so the coroutine stops the instance active at this call.
        val client = this.client
        ioScope.launch { client?.stop() }
    }

    override fun startPolling(): Unit = if (pollingActive) updateContext() else {
        Timber.d("Unleash start polling")
        pollingActive = true
        // A fresh client replaces any earlier one, so a start after a stop polls with a new
        // instance.
        client = UnleashClient(
            UnleashConfig
                .newBuilder()
                .proxyUrl(urlConfig.unleashProxyUrl())
                .environment("production")
                .clientKey("*:production.UNLEASH_CLIENT_KEY_PLACEHOLDER")
                .pollingMode(PollingModes.autoPoll(15) { contextVersion.value += 1 })
                .build(),
            UnleashContext
                .newBuilder()
                .appName("mtv-android")
                .userId(userStore.getUser().userId.id)
                .build()
        )
    }

    public companion object
}
