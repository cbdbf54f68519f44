/*
 * Resolves NextClipViewModel through Koin in the host activity's ViewModelStore, so it is shared
 * across that activity's fragments.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

import se.tv4.tv4play.ui.mobile.player.endscreen.NextClipViewModel

class NextClipViewModelProvider(val fragment: Fragment, val activityProvider: NextClipActivityProvider) : () -> NextClipViewModel {
    /**
     * Unlike the other providers, this one has no bundle supplier, so the fragment's default
     * creation extras are always passed.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): NextClipViewModel = resolveViewModel(
        NextClipViewModel::class,
        (activityProvider() as ViewModelStoreOwner).viewModelStore,
        null,
        fragment.defaultViewModelCreationExtras,
        null,
        fragment.getKoinScope(),
        null
    )
}
