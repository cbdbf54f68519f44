package se.tv4.tv4play.ui.mobile.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import timber.log.Timber;

/**
 * Base of the web view client delegates: web links load in the WebView itself, any other scheme
 * (mailto:, tel:, app links) is handed to the activity that handles it.
 */
public abstract class ActivityStartingWebViewClientDelegate implements WebViewClientDelegate {

    @Override
    public void onPageFinished(WebView webView, String url) {
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, CharSequence description, Uri uri) {
        Timber.w("Web view failed to load %s: %d %s", uri, errorCode, description);
    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No activity for %s", uri);
        }
        return true;
    }
}
