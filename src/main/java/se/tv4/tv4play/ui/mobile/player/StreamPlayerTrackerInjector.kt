/*
 * Lets the stream player tracker be obtained as a plain function value: each call resolves it from
 * the Koin scope of the wrapped component callbacks.
 */
package se.tv4.tv4play.ui.mobile.player

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import se.tv4.tv4play.services.tracking.legacy.tv4.streaming.StreamPlayerTracker

class StreamPlayerTrackerInjector(private val callbacks: ComponentCallbacks) :
    () -> StreamPlayerTracker {

    /**
     * The lookup is repeated on every invocation, with no qualifier or parameters passed.
     */
    @OptIn(KoinInternalApi::class)

    override fun invoke(): StreamPlayerTracker = callbacks.getKoinScope().run {
        get(StreamPlayerTracker::class, qualifier = null, parameters = null)
    }

}
