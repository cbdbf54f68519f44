/*
 * When invoked, resolves a StreamPlayerTracker from the Koin scope of the given component and
 * returns it.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import se.tv4.tv4play.services.tracking.legacy.tv4.streaming.StreamPlayerTracker

internal class StreamPlayerTrackerInjector(
    private val callbacks: ComponentCallbacks,
) : () -> StreamPlayerTracker {
    /**
     * The opt-in is required because getKoinScope is marked as internal Koin API.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): StreamPlayerTracker {
        return callbacks.getKoinScope().get()
    }
}
