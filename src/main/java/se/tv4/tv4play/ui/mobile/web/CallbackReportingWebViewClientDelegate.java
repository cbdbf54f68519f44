/*
 * Turns WebViewClientDelegate events into the three SimplifiedWebViewClientCallbacks, reporting
 * when a page load starts, finishes or fails.
 */
package se.tv4.tv4play.ui.mobile.web;

import android.net.Uri;
import android.webkit.WebView;

class CallbackReportingWebViewClientDelegate extends ActivityStartingWebViewClientDelegate {
    public final SimplifiedWebViewClientCallbacks callbacks;

    public CallbackReportingWebViewClientDelegate(SimplifiedWebViewClientCallbacks listener) {
        this.callbacks = listener;
    }

    @Override
    public final void onPageStarted() {
        this.callbacks.onLoadStarted();
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // The parent handles the finished page before the listener is told.
        super.onPageFinished(webView, url);
        this.callbacks.onLoadFinished();
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, CharSequence description, Uri uri) {
        // The parent's error handling runs first, then the listener gets onLoadFailed.
        super.onReceivedError(webView, errorCode, description, uri);
        this.callbacks.onLoadFailed();
    }
}
