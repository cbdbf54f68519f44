/*
 * Shows a web account page in a WebView and passes the page's messages back to native code.
 * newInstance puts the email and entry point into the fragment's arguments. onViewCreated copies
 * them into the shared view model, sets up the toolbar and the WebView, then loads the URL that
 * loadAccountPage builds from remote config and view-model values. The page calls back through a
 * JavaScript bridge object, and the view model's loginState drives the progress bar. binding is
 * non-null only between onCreateView and onDestroyView, so every `!!` use must stay inside that
 * window.
 */
package se.tv4.tv4play.ui.mobile.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.net.Uri
import android.net.http.SslError

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import fi.welnevik.R

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.mobile.BaseActivity
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4playtab.databinding.FragmentAccountWebHostBinding

import timber.log.Timber

class AccountWebHostFragment : BaseFragment() {

    /**
     * Scoped to the host activity through sharedViewModel, so entryPoint and email set here
     * outlive this fragment's view.
     */
    internal val viewModel: AccountWebHostViewModel by sharedViewModel()
    private val trackingManager: TrackingManager by inject()

    enum class AccountSiteEntryPoint(val value: String) {
        LOGIN("login"), REGISTER("register")
    }

    /**
     * Cleared in onDestroyView so the fragment does not keep hold of the destroyed view tree.
     */
    internal var binding: FragmentAccountWebHostBinding? = null

    private fun loadAccountPage() {
        val builder = StringBuilder()
        when(viewModel.entryPoint) {
            AccountWebHostViewModel.AccountSiteEntryPoint.LOGIN -> builder.append(viewModel.remoteConfigCache.config.accountSiteLoginHost)
            AccountWebHostViewModel.AccountSiteEntryPoint.REGISTER -> builder.append(viewModel.remoteConfigCache.config.accountSiteRegisterHost)
        }
        builder.append("?client=${Uri.encode(viewModel.clientIdentity.clientName)}")
        viewModel.email?.let { builder.append("&email=${Uri.encode(it)}") }

        var url = builder.toString()
        binding!!.webView.loadUrl(url)
    }

    companion object {
        /**
         * The entry point is always LOGIN. The email key is written only when it is non-null, so a
         * null email leaves whatever email the view model already holds.
         */
        fun newInstance(email: String? = null): AccountWebHostFragment {
            val fragment = AccountWebHostFragment()
            val args = Bundle()
            email?.let { args.putString("se.tv4.tv4play.EXTRA_EMAIL", it) }
            args.putString(
                    "se.tv4.tv4play.EXTRA_WEBSITE_ENTRYPOINT",
                    AccountWebHostViewModel.AccountSiteEntryPoint.LOGIN.value)
            fragment.arguments = args
            return fragment
        }
    }

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is stored before the root is returned so that onViewCreated can reach its
        // views.
        val view = FragmentAccountWebHostBinding.inflate(layoutInflater, null, false)
        binding = view
        return view.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Maps the argument string back to an enum value. `return@loop` only skips to the next
        // element, but the values are distinct, so at most one matches. A missing or unknown
        // string leaves this null, and the view model keeps its current entry point.
        var entrypointFromBundle: AccountWebHostViewModel.AccountSiteEntryPoint? = null
        AccountWebHostViewModel.AccountSiteEntryPoint.values().forEach loop@{
            if (it.value == arguments?.getString("se.tv4.tv4play.EXTRA_WEBSITE_ENTRYPOINT")) {
                entrypointFromBundle = it
                return@loop
            }
        }

        val username = arguments?.getString("se.tv4.tv4play.EXTRA_EMAIL")

        entrypointFromBundle?.let { viewModel.entryPoint = it }

        username?.let { viewModel.email = it }

        // Replace UI toolbar
        (activity as? BaseActivity)?.let {
            // Skipped when the host is not a BaseActivity, which leaves that activity's action bar
            // as it was.
            it.setSupportActionBar(binding!!.toolbarContainer.toolbar)
            it.supportActionBar?.let {
                it.setDisplayShowTitleEnabled(false)
                it.setDisplayHomeAsUpEnabled(true)
            }
        }

        binding!!.webView.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))

            // The page needs JavaScript to call the bridge object. DOM storage lets the page use
            // localStorage and sessionStorage.
            settings.javaScriptEnabled = true

            settings.domStorageEnabled = true

            // Exposed to the page as AvodAuthHostApi. postMessage("handleBackButton") triggers
            // activity back and returns true; any other message is the page's sign-in result.
            addJavascriptInterface(
                    JsApi { if (it == "handleBackButton") { post { activity?.onBackPressed() }; true } else { AccountWebHostFunction(this@AccountWebHostFragment, 0)(it) as Boolean } },
                    "AvodAuthHostApi"
            )

            // Each override only logs. It wraps the details in an Exception so the log entry
            // carries a throwable.
            webViewClient = object : WebViewClient() {
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    val method = request?.method
                    val url = request?.url
                    val errorCode = error?.errorCode
                    val description = error?.description
                    Timber.e(Exception("AccountWebApp error [$errorCode] $description - $method $url"), "Webview error")
                }

                override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    val statusCode = errorResponse?.statusCode
                    // Reads the whole error body into memory for the log, and `use` closes the
                    // stream. The body is null when the response has no data.
                    val responseBody = errorResponse?.data?.bufferedReader()?.use { it.readText() }
                    val method = request?.method
                    val url = request?.url
                    Timber.e(Exception("AccountWebApp http error [$statusCode] $responseBody - $method $url"), "Webview http error")
                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    // The default WebViewClient handler cancels the request, so an SSL failure
                    // stops the load and is then logged.
                    super.onReceivedSslError(view, handler, error)

                    val sslError = error?.primaryError
                    val url = error?.url
                    Timber.e(Exception("AccountWebApp ssl error [$sslError] - $url"), "Webview ssl error")
                }
            }

            webChromeClient = newWebChromeClient()
        }

        // Runs after the bridge and the clients are installed, so the first page can already call
        // AvodAuthHostApi and its errors get logged.
        loadAccountPage()

        // PENDING and ERROR go to the error-dialog handler; SUCCESS leaves the progress bar as it is.
        viewModel.loginState.observe(viewLifecycleOwner, { state ->
            when (state) {
                // The observer is bound to viewLifecycleOwner, so it stops with the view. That
                // matches the lifetime of binding.
                AccountWebHostViewModel.MobileLoginState.LOADING -> { binding?.progressBar?.root?.visibility = View.VISIBLE }
                AccountWebHostViewModel.MobileLoginState.FAILURE -> { binding?.progressBar?.root?.visibility = View.GONE }
                else -> AccountWebHostFunction(this@AccountWebHostFragment, 1)(state)
            }
        })
        // Tracked once each time the view is created, under a fixed path whatever the entry point.
        trackingManager.trackPageEvent(PageEvent.PageViewEvent("/account/login"))
    }

    private fun newWebChromeClient() = object : WebChromeClient() {}

    @Keep
    class JsApi(private val onPostMessage: (String) -> Boolean) {
        /**
         * The Boolean that the lambda returns goes back to the page's JavaScript. Bridge calls
         * arrive on a WebView background thread, which is why the back action is posted to the
         * view's thread.
         */
        @JavascriptInterface
        fun postMessage(message: String) = onPostMessage(message)
    }
}
