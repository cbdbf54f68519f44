/*
 * Resolves the PlayerViewModel through Koin's ViewModel factory against the activity's
 * ViewModelStore, so repeated invocations with the same store get back the retained instance
 * instead of a new one.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel

class PlayerViewModelInjector(private val save:ComponentActivity) : Function0<PlayerViewModel> {
    private val ref = save
    private val qualifier: Qualifier? = null
    /**
     * Never assigned, so extras always come from the activity's default creation extras.
     */
    private val extrasProducer: (() -> CreationExtras)? = null
    private val parameters: (() -> ParametersHolder)? = null

    @OptIn(KoinInternalApi::class)
    override fun invoke(): PlayerViewModel {
        val store = ref.viewModelStore
        val extras = extrasProducer?.invoke() ?: ref.defaultViewModelCreationExtras
        // The null key stores the ViewModel under its default class-based key, with the activity's
        // Koin scope supplying its dependencies.
        return resolveViewModel(PlayerViewModel::class, store, null, extras, qualifier, ref.getKoinScope(), parameters)
    }
}
