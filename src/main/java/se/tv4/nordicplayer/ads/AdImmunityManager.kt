/*
 * Restarts live playback just past a newly started ad break when that break begins inside an
 * immunity window, which opens when an earlier break ends. Enabling immunity launches one job with
 * two child coroutines. One collects the player's ad state and records when an awaited break ends.
 * The other watches the lifecycle and clears that record. The two query methods compare the
 * recorded start with the wall clock.
 */
package se.tv4.nordicplayer.ads

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.util.repeatWhenPaused
import timber.log.Timber

class AdImmunityManager(
    private val player: LocalPlayer,
    internal val immunityDurationMs: Long,
    private val coroutineScope: LifecycleCoroutineScope,
    private val lifecycle: Lifecycle
) {
    /**
     * Set when a break starts outside immunity, so that the end of that break opens the window.
     */
    private var awaitingImmunity: Boolean = false
    private var listenJob: Job? = null
    internal var immunityEnabled: Boolean = false
    /**
     * Wall-clock time the window began; null means there is no window, so both queries report
     * none.
     */
    internal var adStartTimeMs: Long? = null

    // Engaged between 5 seconds after the start time and the end of the immunity duration
    fun isImmunityEngaged(): Boolean {
        return adStartTimeMs?.let { startTimeMillis ->
            (System.currentTimeMillis() - startTimeMillis < immunityDurationMs) &&
                (System.currentTimeMillis() - startTimeMillis > 5000)
        } ?: false
    }

    /**
     * Null unless enabled and engaged; for example, a duration of 60000 with 12000 ms elapsed
     * gives 48000.
     */
    fun getRemainingImmunityMs(): Long? =
        adStartTimeMs?.takeIf { immunityEnabled && isImmunityEngaged() }?.let { startTimeMillis ->
            (immunityDurationMs - (System.currentTimeMillis() - startTimeMillis)).takeIf { it > 0 }
        }

    fun setImmunityEnabled(enabled: Boolean) {
        if (immunityEnabled == enabled) return

        immunityEnabled = enabled
        Timber.i("Change ad immunity enabled: $enabled")
        if (enabled) {
            // The new job is launched before the old one is cancelled, and the field keeps only
            // the latest job.
            val localJob = listenPlayerState()
            listenJob?.cancel()
            listenJob = localJob
        } else {
            listenJob?.cancel()
            listenJob = null
        }
    }

    private fun listenPlayerState(): Job = coroutineScope.launch {
        launch { collectAdState() }
        launch { watchLifecycle() }
    }

    private suspend fun watchLifecycle() {
        // Clearing the start time here ends any running window.
        lifecycle.repeatWhenPaused {
            adStartTimeMs = null
        }
    }

    private suspend fun collectAdState() {
        player.ongoingAdState
            .map { it != null }
            .distinctUntilChanged()
            .collectLatest { forceRestart ->
                if (!forceRestart) {
                    if (awaitingImmunity) {
                        adStartTimeMs = System.currentTimeMillis()
                        awaitingImmunity = false
                        Timber.i("Ad immunity time starting at $adStartTimeMs")
                    }
                    return@collectLatest
                }

                if (isImmunityEngaged()) {
                    Timber.i("Ad immunity engaged, restart player")
                    // Restarting just past the playhead skips the break that just started.
                    player.setLiveOffset(player.position?.plus(1))
                } else {
                    Timber.i("Ad immunity not engaged, time: ${System.currentTimeMillis()}")
                    // Not restarted: this break plays, and its end will open a fresh window.
                    awaitingImmunity = true
                    adStartTimeMs = null
                }
            }
    }
}
