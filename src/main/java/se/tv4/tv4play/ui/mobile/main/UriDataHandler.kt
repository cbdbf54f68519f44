/*
 * Routes a custom-scheme URI, already split into a host command and a content id, to an action on
 * the main presenter's view. The activity supplies the presenter, and the full URI supplies query
 * parameters. With a content id, the channel, clips, news and play hosts open the id as a URL, and
 * the details and program hosts open the content page. The page host shows an error, and other
 * hosts are only logged. Without a content id, a few hosts toggle the loading or logged-out state
 * on the view.
 */
package se.tv4.tv4play.ui.mobile.main

import android.content.Intent
import android.net.Uri
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpPageTab
import timber.log.Timber

class UriDataHandler(
    activity: BottomNavigationActivity,
    uri: Uri
) : (String?, String) -> Unit {

    private val uri: Uri
    private val activity: BottomNavigationActivity

    override fun invoke(uriHost: String?, contentId: String) {
        val lastHandledIntent: Intent? = BottomNavigationActivity.lastHandledIntent
        val presenter: MainPresenter = activity.presenter
        Timber.d("handleTV4UriData uriHost: %s, contentId: %s", uriHost, contentId)
        var tab: CdpPageTab? = null
        // An empty content id skips all id-based routing and falls through to the host-only checks
        // further down.
        if (contentId.isNotEmpty()) {
            if (uriHost != null) {
                when (uriHost) {
                    "adobe" -> {
                        // Adobe links trigger no navigation here
                        "assurance" == contentId
                    }
                    "channel", "clips", "news", "play" -> {
                        // The view may be null, in which case nothing opens, but the method still
                        // returns.
                        presenter.view?.openUrl(contentId)
                        return
                    }
                    "page" -> presenter.view?.showError(contentId)
                    "details", "program" -> {
                        // Only a tab value of exactly "clip" selects the clips tab, so "?tab=clip"
                        // gives CdpPageTab.Clips. A missing or different value leaves tab null.
                        if (uri.getQueryParameter("tab") == "clip") {
                            tab = CdpPageTab.Clips
                        }
                        presenter.view?.openCdpPage(contentId, tab)
                        return
                    }
                    else -> {
                        Timber.d(
                            "Unknown custom uri scheme command: %s for contentId: %s",
                            uriHost,
                            contentId
                        )
                    }
                }
            } else {
                Timber.d(
                    "Unknown custom uri scheme command: %s for contentId: %s",
                    uriHost,
                    contentId
                )
            }
        } else if (uriHost == "news") {
            presenter.view?.onLoggedOut()
        } else if (uriHost == "clips") {
            presenter.view?.hideLoading()
        } else if (uriHost == "channel") {
            presenter.view?.showLoading()
        } else {
            Timber.d("Unknown custom uri scheme command: %s without contentId", uriHost)
        }
    }

    init {
        this.activity = activity
        this.uri = uri
    }
}
