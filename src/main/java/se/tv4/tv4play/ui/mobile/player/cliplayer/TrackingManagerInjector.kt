/*
 * When invoked, resolves a TrackingManager from the Koin scope of the given component and returns
 * it.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import se.tv4.tv4play.services.tracking.TrackingManager

internal class TrackingManagerInjector(
    private val callbacks: ComponentCallbacks,
) : () -> TrackingManager {
    /**
     * The opt-in is required because getKoinScope is internal Koin API.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): TrackingManager {
        return callbacks.getKoinScope().get()
    }
}
