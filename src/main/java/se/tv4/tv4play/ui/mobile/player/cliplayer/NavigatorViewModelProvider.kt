/*
 * Resolves NavigatorViewModel through Koin in the host activity's ViewModelStore, so fragments of
 * one activity share it and it survives the fragment's own recreation.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.toExtras
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

import se.tv4.tv4play.ui.common.player.viewmodel.NavigatorViewModel

class NavigatorViewModelProvider(
    val fragment: Fragment,
    val bundleProvider: () -> Bundle,
    val activityProvider: NavigatorActivityProvider
) : () -> NavigatorViewModel {
    /**
     * Extras come from the supplied bundle, or from the fragment's defaults when the conversion
     * gives null; the lookup uses the fragment's Koin scope.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): NavigatorViewModel = resolveViewModel(
        NavigatorViewModel::class,
        (activityProvider() as ViewModelStoreOwner).viewModelStore,
        null,
        bundleProvider.invoke().toExtras(fragment) ?: fragment.defaultViewModelCreationExtras,
        null,
        fragment.getKoinScope(),
        null
    )
}
