/*
 * Resolves the FavoritesViewModel through Koin, in the ViewModelStore of whatever owner the
 * supplied function returns. On each invoke, the owner function is called and cast to
 * ViewModelStoreOwner. The owner's store, the fragment's default creation extras and the
 * fragment's Koin scope are then passed to resolveViewModel.
 */
package se.tv4.tv4play.ui.tv.page

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel

/**
 * Class is used for retrieving the FavoritesViewModel from the ViewModelStore of the given owner
 */
class BaseContentPageFavoritesViewModelLambda(
    private val fragment: Fragment, owner: Function0<*>
) : Function0<Any?> {
    /**
     * The qualifier, extras producer and parameters are fixed to null, so resolution always uses
     * no qualifier, no parameters and the fragment's default extras.
     */
    private val qualifier: Qualifier? = null
    private val owner: Function0<*> = owner
    private val extrasProducer: Function0<*>? = null
    private val parameters: Function0<ParametersHolder>? = null

    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): Any {
        // A ClassCastException is thrown here if the owner function returns anything that is not a
        // ViewModelStoreOwner.
        val viewModelStoreOwner = owner.invoke() as ViewModelStoreOwner
        val viewModelStore = viewModelStoreOwner.viewModelStore
        val extras = (extrasProducer?.invoke() as CreationExtras?) ?: fragment.defaultViewModelCreationExtras
        val scope = fragment.getKoinScope()
        return resolveViewModel(
            FavoritesViewModel::class,
            viewModelStore,
            null,
            extras,
            qualifier,
            scope,
            parameters
        )
    }
}
