/*
 * Reacts to a fragment result by reloading the page with fetchPage(false) and, depending on the
 * kind code, returning focus to the carousel's current panel. Kind 0 always restores focus. Every
 * other kind restores it only when the CONTENT_RESULT extra is missing or empty.
 */
package se.tv4.tv4play.ui.tv.page

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener

class ContentPageResultListener(
    private val fragment: BaseContentPageFragment,
    private val kind: Int
) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        when(kind) {
            0 -> {
                // Reload the page and return focus to the carousel
                fragment.contentPageViewModel.fetchPage(false)
                fragment.carousel?.let {
                    ContentPageCarousel.requestFocusOnCurrentPanel(it, true, 1)
                }
            }
            else -> {
                // Reload the page
                fragment.contentPageViewModel.fetchPage(false)

                // Return focus to carousel
                if (bundle.getString("se.tv4.tv4play.extra.CONTENT_RESULT").isNullOrEmpty()) {
                    fragment.carousel?.let {
                        ContentPageCarousel.requestFocusOnCurrentPanel(it, true, 1)
                    }
                }
            }
        }
    }
}
