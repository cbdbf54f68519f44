/*
 * Sports content page fragment that allows trailers only while the overlay tab row, read from an
 * activity-shared view model, is hidden, and puts a focus-search interceptor on its page
 * container.
 */
package se.tv4.tv4play.ui.tv.sports

import android.os.Bundle
import android.view.View
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.tv.cdp.CdpFocusSearchHandler
import se.tv4.tv4play.ui.tv.page.BaseContentPageFragment
import se.tv4.tv4play.ui.tv.page.TVOverlayTabsViewModel

class SportsContentPageFragment : BaseContentPageFragment() {
    // Shared View Model
    internal val overlayTabsViewModel: TVOverlayTabsViewModel by sharedViewModel()

    companion object {}

    /**
     * True only while the overlay tab row is hidden.
     */
    override fun supportsTrailer(): Boolean =
        !overlayTabsViewModel.state.value.visible

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, and binding!! throws if binding is still null at this
        // point.
        binding!!.pageContainer.onInterceptFocusSearch = CdpFocusSearchHandler(
                this,
                4
            )
    }
}
