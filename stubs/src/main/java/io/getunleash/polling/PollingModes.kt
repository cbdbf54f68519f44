// Stand-in for the Unleash Android proxy SDK (not served by any registry here): only the members this app calls.
package io.getunleash.polling

fun interface TogglesUpdatedListener {
    fun onTogglesUpdated()
}

interface PollingMode {
    val pollIntervalSeconds: Long
    val togglesUpdatedListener: TogglesUpdatedListener?
}

class AutoPollingMode(
    override val pollIntervalSeconds: Long,
    override val togglesUpdatedListener: TogglesUpdatedListener?,
) : PollingMode

object PollingModes {
    /** Polls every [autoPollIntervalSeconds] seconds; [listener] hears each change of the toggles. */
    @JvmStatic
    fun autoPoll(autoPollIntervalSeconds: Long, listener: TogglesUpdatedListener): PollingMode =
        AutoPollingMode(autoPollIntervalSeconds, listener)
}
