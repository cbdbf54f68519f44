/*
 * Shows a web page in a WebView and passes the signed-in session's tokens to the page. The URL
 * comes from the fragment arguments under URL_ARG. Each time a page load starts, the access and
 * refresh tokens are turned into JSON with Gson and assigned to window.authenticationTokens by
 * evaluating JavaScript. When the load finishes or fails, the progress overlay is hidden.
 */
package se.tv4.tv4play.ui.mobile.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import keyhandlers.KeyHandler
import org.koin.android.ext.android.inject
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4playtab.databinding.FragmentWebViewBinding

class WebViewFragment : BaseFragment() {
    private var binding: FragmentWebViewBinding? = null
    private val userStore = inject<UserStore>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentWebViewBinding.inflate(layoutInflater)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.apply {
            webView?.apply {
                settings.javaScriptEnabled = true
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                settings.builtInZoomControls = true
                settings.setSupportZoom(true)
                settings.domStorageEnabled = true
                // The listener consumes every long press, so the WebView's default long-press
                // handling never runs.
                setOnLongClickListener { true }
                isLongClickable = false
                isHapticFeedbackEnabled = false

                webViewClient = WebViewClientCompat24(
                    WebViewClientFactory.create(
                        object : SimplifiedWebViewClientCallbacks {
                            override fun onLoadStarted() {
                                // The tokens are read from the session at every load start, so
                                // each later page load gets the values current at that moment.
                                val tokens = TokenPair(
                                    userStore.value.session.accessToken,
                                    userStore.value.session.refreshToken,
                                )
                                // The JSON text sits inside a single-quoted JavaScript string, and
                                // JSON.parse turns it back into an object on the page.
                                val javascriptToInject =
                                    "javascript:(function() { window.authenticationTokens = JSON.parse('${Gson().toJson(tokens)}'); })();"

                                // This goes through the nullable binding, so the call is skipped
                                // once binding is null.
                                binding?.webView?.evaluateJavascript(javascriptToInject, null)
                            }

                            override fun onLoadFinished() {
                                setFragmentInvisible()
                            }

                            override fun onLoadFailed() {
                                setFragmentInvisible()
                            }
                        },
                    ),
                )
                // The listener returns false, so KeyHandler only observes the key event and the
                // WebView still handles it.
                setOnKeyListener { _, keyCode, keyEvent ->
                    KeyHandler.disableDPadDownNavigation(this, keyCode, keyEvent)
                    false
                }
                loadUrl(
                    requireArguments().getString(URL_ARG) ?: throw IllegalArgumentException(
                        "Url argument was null",
                    ),
                )
            }
        }
    }

    private fun setFragmentInvisible() {
        // Views are touched only while the fragment is attached to an activity and not being
        // removed.
        if (!isRemoving && !isDetached && activity != null) {
            binding?.progressBarContainer?.root?.visibility = View.GONE
        }
    }

    /**
     * The SerializedName keys fix the JSON field names, for example
     * {"accessToken":"a","refreshToken":"r"}.
     */
    data class TokenPair(
        @SerializedName("accessToken") val accessToken: String,
        @SerializedName("refreshToken") val refreshToken: String,
    )

    companion object {
        const val URL_ARG = "URL_ARG"
    }
}
