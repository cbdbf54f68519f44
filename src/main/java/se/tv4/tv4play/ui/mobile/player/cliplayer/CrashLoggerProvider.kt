/*
 * Looks up CrashLogger in the Koin scope of the given callbacks on each call, with no qualifier or
 * parameters.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoinScope

import se.tv4.tv4play.app.logging.CrashLogger

class CrashLoggerProvider(val callbacks: ComponentCallbacks) : () -> CrashLogger {
    @OptIn(KoinInternalApi::class)
    override fun invoke() = callbacks.getKoinScope().get<CrashLogger>(null, null)
}
