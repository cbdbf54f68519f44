/*
 * Resolves ClipPlayerViewModel through Koin in the host activity's ViewModelStore, using the
 * fragment's Koin scope, so it lives as long as the activity rather than the fragment.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.toExtras
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

class ClipPlayerViewModelProvider(
    val fragment: Fragment,
    val bundleProvider: () -> Bundle,
    val activityProvider: ClipPlayerActivityProvider
) : () -> ClipPlayerViewModel {
    /**
     * The cast always holds because FragmentActivity is a ViewModelStoreOwner; missing bundle
     * extras fall back to the fragment's defaults.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): ClipPlayerViewModel = resolveViewModel(
        ClipPlayerViewModel::class,
        (activityProvider() as ViewModelStoreOwner).viewModelStore,
        null,
        bundleProvider.invoke().toExtras(fragment) ?: fragment.defaultViewModelCreationExtras,
        null,
        fragment.getKoinScope(),
        null
    )
}
