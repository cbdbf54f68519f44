// Stand-in for the Unleash Android proxy SDK (not served by any registry here): only the members this app calls.
package io.getunleash

import io.getunleash.polling.PollingMode
import io.getunleash.polling.PollingModes

class UnleashConfig(
    val proxyUrl: String,
    val clientKey: String,
    val environment: String?,
    val pollingMode: PollingMode,
) {
    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    class Builder {
        private var proxyUrl: String? = null
        private var clientKey: String? = null
        private var environment: String? = null
        private var pollingMode: PollingMode = PollingModes.autoPoll(60) {}

        fun proxyUrl(proxyUrl: String) = apply { this.proxyUrl = proxyUrl }
        fun clientKey(clientKey: String) = apply { this.clientKey = clientKey }
        fun environment(environment: String) = apply { this.environment = environment }
        fun pollingMode(pollingMode: PollingMode) = apply { this.pollingMode = pollingMode }

        fun build(): UnleashConfig = UnleashConfig(
            proxyUrl ?: throw IllegalStateException("You must set the proxyUrl option before calling build"),
            clientKey ?: throw IllegalStateException("You must set the clientKey option before calling build"),
            environment,
            pollingMode,
        )
    }
}
