/*
 * Looks up a UserStore in the supplied component's Koin scope on each call, so it can be passed as
 * a () -> UserStore.
 */
package se.tv4.tv4play.ui.tv.page

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import se.tv4.tv4play.api.storage.UserStore

class UserStoreInjector(private val component: ComponentCallbacks) : Function0<UserStore> {
    /**
     * Left null, so the unqualified definition is resolved.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): UserStore =
        component.getKoinScope().get(UserStore::class, qualifier, parameters)
}
