/*
 * Resolves a NavigatorViewModel through Koin in the store of the owner that ownerProvider yields,
 * which is the host activity when FullScreenPlayerNavigatorViewModelOwner is passed, so the
 * instance outlives a single fragment. Extras are built from the provided Bundle, falling back to
 * the fragment's default creation extras when that gives null. Each provider result is cast, so a
 * result of the wrong type throws.
 */
package se.tv4.tv4play.ui.mobile.player

import org.koin.core.annotation.KoinInternalApi
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.toExtras
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import se.tv4.tv4play.ui.common.player.viewmodel.NavigatorViewModel

class FullScreenPlayerNavigatorViewModelProvider(
    private val fragment: Fragment,
    private val bundleProvider: () -> Any,
    private val ownerProvider: FullScreenPlayerNavigatorViewModelOwner,
) : () -> Any {
    /**
     * Always null here: the definition is looked up without a qualifier and built with no
     * parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    @OptIn(KoinInternalApi::class)
    override fun invoke() = resolveViewModel(
      NavigatorViewModel::class,
      (ownerProvider() as ViewModelStoreOwner).viewModelStore,
      null,
      (bundleProvider() as Bundle).toExtras(fragment) ?: fragment.defaultViewModelCreationExtras,
      qualifier,
      fragment.getKoinScope(),
      parameters
    )
}
