/*
 * Contract through which WebViewClientCompat24 passes page start, page finish, main-frame errors
 * and URL-override decisions to an implementation.
 */
package se.tv4.tv4play.ui.mobile.web;

import android.net.Uri;
import android.webkit.WebView;

public interface WebViewClientDelegate {
    void onPageStarted();

    void onPageFinished(WebView webView, String url);

    void onReceivedError(WebView webView, int errorCode, CharSequence description, Uri uri);

    boolean shouldOverrideUrl(WebView webView, Uri uri);
}
