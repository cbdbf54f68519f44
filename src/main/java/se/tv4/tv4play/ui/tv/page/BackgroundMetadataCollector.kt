/*
 * Feeds the view model's background state to a BackgroundStateCollector whenever the fragment's
 * view is at least started.
 */
package se.tv4.tv4play.ui.tv.page

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun BaseContentPageFragment.collectBackgroundMetadata() =
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        contentPageViewModel.backgroundState.collect(BackgroundStateCollector(this@collectBackgroundMetadata))
    }
