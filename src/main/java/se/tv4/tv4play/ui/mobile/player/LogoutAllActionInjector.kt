/*
 * Lets the logout-all action be obtained as a plain function value: each call resolves it from the
 * Koin scope of the wrapped component callbacks.
 */
package se.tv4.tv4play.ui.mobile.player

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import se.tv4.tv4play.services.account.LogoutAllAction

class LogoutAllActionInjector(private val callbacks: ComponentCallbacks) :
    () -> LogoutAllAction {

    /**
     * The lookup is repeated on every invocation, with no qualifier or parameters.
     */
    @OptIn(KoinInternalApi::class)

    override fun invoke(): LogoutAllAction = callbacks.getKoinScope().run {
        get(LogoutAllAction::class, qualifier = null, parameters = null)
    }

}
