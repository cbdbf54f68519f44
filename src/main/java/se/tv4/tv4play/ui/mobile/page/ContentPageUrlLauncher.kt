package se.tv4.tv4play.ui.mobile.page

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import timber.log.Timber

/**
 * Opens the links of content page items: a link into the app goes back to the app, whose deep
 * link handling opens it; any other url goes to the browser.
 */
class ContentPageUrlLauncher {

    fun openUrl(context: Context, link: String) {
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.packageName))
    }

    fun openUrlOther(context: Context, url: String) {
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun start(context: Context, intent: Intent) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "Nothing can open ${intent.data}")
        }
    }
}
