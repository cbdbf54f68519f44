package se.tv4.tv4play.ui.tv.page

/**
 * All three cases end with setRotating(false), after the focus or adapter work is done. Case 1
 * refreshes adapters when refocusing, and case 0 doesn't.
 */
class CarouselRefreshAction(
    val carousel: ContentPageCarousel,
    val caseIndex: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (caseIndex) {
            0 -> {
                carousel.requestFocusOnCurrentPanel(refreshAdapters = false)
                carousel.updatePreviousList()
                carousel.setRotating(value = false)
            }
            1 -> {
                carousel.requestFocusOnCurrentPanel(refreshAdapters = true)
                carousel.updateBufferList()
                carousel.setRotating(value = false)
            }
            else -> {
                carousel.refreshAdapters()
                // Posted 100 ms later so it runs after the refreshed adapters have been laid out.
                carousel.constraintLayout.postDelayed(
                    kotlinx.coroutines.rx2.a_2(carousel, 10),
                    100,
                )
                carousel.setRotating(value = false)
            }
        }
    }
}
