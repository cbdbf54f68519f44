package se.tv4.tv4play.ui.tv.page

/**
 * All three cases end with isAnimating = false, after the focus or adapter work is done. Case 1
 * refreshes adapters when refocusing, and case 0 doesn't.
 */
class CarouselRefreshAction(
    val carousel: ContentPageCarousel,
    val caseIndex: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (caseIndex) {
            0 -> {
                ContentPageCarousel.requestFocusOnCurrentPanel(carousel, false, 1)
                carousel.updatePreviousPlaceholder()
                carousel.isAnimating = false
            }
            1 -> {
                ContentPageCarousel.requestFocusOnCurrentPanel(carousel, true, 1)
                carousel.updateNextPlaceholder()
                carousel.isAnimating = false
            }
            else -> {
                carousel.updatePanelContent()
                // Posted 100 ms later so it runs after the refreshed adapters have been laid out.
                carousel.parent.postDelayed(
                    kotlinx.coroutines.rx2.FocusRequestRunnable(carousel, 10),
                    100,
                )
                carousel.isAnimating = false
            }
        }
    }
}
