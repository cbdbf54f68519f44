/*
 * Fetches an InfoToastersStore from the supplied component's Koin scope whenever invoked, so it
 * can stand in for a () -> InfoToastersStore.
 */
package se.tv4.tv4play.ui.tv.page

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import se.tv4.tv4play.api.storage.InfoToastersStore

class InfoToastersStoreInjector(private val component: ComponentCallbacks) : Function0<InfoToastersStore> {
    /**
     * A null qualifier and null parameters mean the default definition is used with nothing
     * injected.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): InfoToastersStore =
        component.getKoinScope().get(InfoToastersStore::class, qualifier, parameters)
}
