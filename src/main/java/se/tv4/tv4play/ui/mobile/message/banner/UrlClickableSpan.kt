/*
 * A text span that, when tapped, starts the web view activity for its URL using the owning
 * fragment's context.
 */
package se.tv4.tv4play.ui.mobile.message.banner

import android.text.style.ClickableSpan
import android.view.View
import se.tv4.tv4play.ui.mobile.web.WebViewActivity

class UrlClickableSpan(
    private val fragment: MessageBannerFragment,
    private val url: String
) : ClickableSpan() {

    override fun onClick(widget: View) {
        WebViewActivity.start(fragment.requireContext(), url)
    }
}
