/*
 * Forwards Android WebViewClient events to a WebViewClientDelegate and converts the platform
 * arguments into the delegate's simpler signatures. The URL and favicon from page start are
 * dropped. Error and request objects are unpacked into an error code, a description and a Uri.
 */
package se.tv4.tv4play.ui.mobile.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@TargetApi(24)
class WebViewClientCompat24 extends WebViewClient {
    public final WebViewClientDelegate delegate;

    public WebViewClientCompat24(ActivityStartingWebViewClientDelegate activityStartingWebViewClientDelegate) {
        this.delegate = activityStartingWebViewClientDelegate;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        this.delegate.onPageFinished(webView, url);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        this.delegate.onPageStarted();
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Only main-frame failures reach the delegate, so errors from subresources such as images
        // or scripts are ignored.
        if (webResourceRequest.isForMainFrame()) {
            this.delegate.onReceivedError(webView, webResourceError.getErrorCode(), webResourceError.getDescription(), webResourceRequest.getUrl());
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // The delegate's boolean is returned unchanged; true tells the WebView not to load that
        // URL itself.
        return this.delegate.shouldOverrideUrl(webView, webResourceRequest.getUrl());
    }
}
