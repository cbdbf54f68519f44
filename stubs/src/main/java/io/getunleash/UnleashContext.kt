// Stand-in for the Unleash Android proxy SDK (not served by any registry here): only the members this app calls.
package io.getunleash

/** Who is asking: sent to the proxy with every poll. */
data class UnleashContext(
    val appName: String? = null,
    val userId: String? = null,
) {
    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    class Builder {
        private var appName: String? = null
        private var userId: String? = null

        fun appName(appName: String?) = apply { this.appName = appName }
        fun userId(userId: String?) = apply { this.userId = userId }
        fun build(): UnleashContext = UnleashContext(appName, userId)
    }
}
