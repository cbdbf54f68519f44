/*
 * Defines the main screen's pair of interfaces. The presenter is a lifecycle observer, and the
 * view offers loading, error, message, rating, logout and navigation callbacks.
 */
package se.tv4.tv4play.ui.mobile.main

import androidx.lifecycle.LifecycleObserver
import se.tv4.tv4play.services.deeplink.DeepLink
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpPageTab

/**
 * View and presenter contract for the main screen.
 */
class MainContract {

    interface MainPresenter : LifecycleObserver

    /**
     * The presenter calls these methods to drive the screen.
     */
    interface MainView {
        fun showLoading()
        fun hideLoading()
        fun showError(message: String)
        fun openCdpPage(detailsUrl: String, tab: CdpPageTab?)
        fun openUrl(url: String)
        fun showMessage(message: String)
        fun showRatingPrompt()
        fun onLoggedOut()
        fun openDeepLink(dl: DeepLink)
    }

}
