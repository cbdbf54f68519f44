/*
 * Forwards page actions from the view model to a PageActionEmitter whenever the fragment's view is
 * at least started.
 */
package se.tv4.tv4play.ui.tv.page

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun BaseContentPageFragment.collectPageActions() =
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        contentPageViewModel.actions.collect(PageActionEmitter(this@collectPageActions))
    }
