/*
 * Lets the crash logger be obtained as a plain function value: each call resolves it from the Koin
 * scope of the wrapped component callbacks.
 */
package se.tv4.tv4play.ui.mobile.player

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import se.tv4.tv4play.app.logging.CrashLogger

class CrashLoggerInjector(private val callbacks: ComponentCallbacks) :
    () -> CrashLogger {

    /**
     * The lookup runs on every invocation, with no qualifier or parameters.
     */
    @OptIn(KoinInternalApi::class)

    override fun invoke(): CrashLogger = callbacks.getKoinScope().run {
        get(CrashLogger::class, qualifier = null, parameters = null)
    }

}
