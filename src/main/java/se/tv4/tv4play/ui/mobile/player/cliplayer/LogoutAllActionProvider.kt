/*
 * Fetches LogoutAllAction from the Koin scope of the given component callbacks on every call, with
 * no qualifier or parameters.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoinScope

import se.tv4.tv4play.services.account.LogoutAllAction

class LogoutAllActionProvider(val callbacks: ComponentCallbacks) : () -> LogoutAllAction {
    @OptIn(KoinInternalApi::class)
    override fun invoke() = callbacks.getKoinScope().get<LogoutAllAction>(null, null)
}
