/*
 * Routes header state to HeaderStateEmitter while the view is started, and suspends until the view
 * lifecycle is destroyed.
 */
package se.tv4.tv4play.ui.tv.page

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun BaseContentPageFragment.collectHeaderState() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        contentPageViewModel.headerState.collect(HeaderStateEmitter(this@collectHeaderState))
    }
}
