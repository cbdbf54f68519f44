/*
 * Builds the TvHubViewModel for a fragment through Koin and keeps it in the host activity's
 * ViewModelStore, so fragments of the same activity get one shared instance. Creation extras come
 * from the fragment, and the Koin scope is the fragment's own.
 */
package se.tv4.tv4play.ui.tv.page

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel

@OptIn(KoinInternalApi::class)
class TvHubViewModelProvider(
    private val fragment: Fragment,
    activityProvider: FragmentActivityProvider
): Function0<TvHubViewModel> {
    private val qualifier: Qualifier? = null
    /**
     * It is typed as Function0<*>, so invoke must cast its result to ViewModelStoreOwner, which
     * FragmentActivity satisfies.
     */
    private val storeOwnerProvider: Function0<*> = activityProvider
    private val extrasProvider: Function0<*>? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): TvHubViewModel {
        val qualifier = qualifier
        val parameters = parameters
        val viewModelStore = (storeOwnerProvider.invoke() as ViewModelStoreOwner).viewModelStore
        // extrasProvider is always null, so this always falls back to the fragment's default
        // creation extras.
        val extras: CreationExtras = (extrasProvider?.invoke() as CreationExtras?) ?: fragment.defaultViewModelCreationExtras
        val clazz: KClass<TvHubViewModel> = TvHubViewModel::class
        return resolveViewModel(
            clazz,
            viewModelStore,
            null,
            extras,
            qualifier,
            fragment.getKoinScope(),
            parameters
        )
    }
}
