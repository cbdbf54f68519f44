package se.tv4.tv4play.ui.mobile.share

import android.content.Context
import android.content.Intent
import fi.welnevik.R

/**
 * Opens the system share chooser with [url] as the shared text and [title] as its subject.
 */
fun showShareDialog(context: Context, title: String, url: String) {
    val sendIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, title)
        putExtra(Intent.EXTRA_TEXT, url)
    }
    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.make_choice)))
}
