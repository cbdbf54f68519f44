/*
 * Runnable that, by the kind code fixed at construction, either posts a leftward focus search
 * event tagged with the fragment's tag or asks the fragment to focus its page filters or its first
 * clip panel.
 */
package se.tv4.tv4play.ui.tv.clips

import se.tv4.tv4play.ui.tv.navigation.FocusSearchDirection
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel

class ClipsFocusAction(val fragment: ClipsFragment, val kind: Int) : Runnable {

    // kind 0 and 2 move focus to the left, 1 focuses the selected page, anything else the first clip panel
    override fun run() {
        when (kind) {
            0 -> {
                // A null fragment tag falls back to a fixed placeholder, so the event always
                // carries a non-null tag.
                fragment.tvHubViewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent(fragment.tag ?: "NO TAG PROVIDED", FocusSearchDirection.LEFT))
            }
            1 -> {
                // Focus returns to the page filter that the adapter marks as selected.
                fragment.focusPages(fragment.pagesAdapter.selectedIndex)
            }
            2 -> {
                fragment.tvHubViewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent(fragment.tag ?: "NO TAG PROVIDED", FocusSearchDirection.LEFT))
            }
            else -> {
                fragment.focusClipPanels(0)
            }
        }
    }
}
