package kotlinx.coroutines.rx2

import se.tv4.tv4play.ui.tv.page.ContentPageCarousel
import se.tv4.tv4play.ui.tv.player.voting.VoteContestantsFragment
import se.tv4.tv4play.ui.tv.search.SearchFragment

/**
 * Focus work posted after a list change or key press. The kind must match the target's type:
 * 10 a ContentPageCarousel, 12 a VoteContestantsFragment, 13 a SearchFragment.
 */
class FocusRequestRunnable(
    private val target: Any,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            // After the refreshed adapters are laid out, focus goes back to the current panel.
            10 -> ContentPageCarousel.requestFocusOnCurrentPanel(target as ContentPageCarousel, false, 0)
            // Once the contestants are in the list, the list takes focus.
            12 -> (target as VoteContestantsFragment).binding?.contestantList?.requestFocus()
            // Left from the search field goes to the search icon button on its left.
            13 -> (target as SearchFragment).binding.searchIconButton.requestFocus()
        }
    }
}
