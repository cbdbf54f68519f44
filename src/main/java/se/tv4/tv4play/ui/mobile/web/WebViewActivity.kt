package se.tv4.tv4play.ui.mobile.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

/**
 * Shows one web page (help, terms, account pages, links in messages) in a [WebViewFragment].
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps the fragment the fragment manager restored.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, WebViewFragment().apply {
                    arguments = bundleOf(WebViewFragment.URL_ARG to intent.getStringExtra(EXTRA_URL))
                })
                .commit()
        }
    }

    companion object {
        private const val EXTRA_URL = "se.tv4.tv4play.web.EXTRA_URL"

        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url))
        }
    }
}
