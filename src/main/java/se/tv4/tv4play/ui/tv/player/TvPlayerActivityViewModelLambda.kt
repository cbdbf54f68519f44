/*
 * Resolves PlayerEpisodesViewModel through Koin for the given activity. The lookup uses the
 * activity's ViewModelStore, so repeated calls against the same store get the same instance. It
 * also passes the activity's Koin scope and its default creation extras, with no qualifier and no
 * parameters.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerEpisodesViewModel

class TvPlayerActivityViewModelLambda(
    private val activity: ComponentActivity
) : Function0<PlayerEpisodesViewModel> {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): PlayerEpisodesViewModel {
        val qualifier: Qualifier? = null
        val extrasProducer: (() -> CreationExtras)? = null
        val parameters: ParametersDefinition? = null
        val vmStore = activity.viewModelStore
        // extrasProducer is always null here, so defaultExtras always falls back to
        // activity.defaultViewModelCreationExtras.
        var defaultExtras = extrasProducer?.invoke()
        if (defaultExtras == null) {
            defaultExtras = activity.defaultViewModelCreationExtras
        }
        val scope = activity.getKoinScope()
        return resolveViewModel(PlayerEpisodesViewModel::class, vmStore, null, defaultExtras, qualifier, scope, parameters)
    }
}
