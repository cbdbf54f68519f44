package se.tv4.tv4play.ui.mobile.web;

/**
 * Builds the web view client delegate that reports page loads to the given callbacks.
 */
public final class WebViewClientFactory {

    private WebViewClientFactory() {
    }

    /** A client without load callbacks: web links load in place, other schemes open their app. */
    public static android.webkit.WebViewClient create() {
        return new WebViewClientCompat24(new ActivityStartingWebViewClientDelegate() {
            @Override
            public void onPageStarted() {
            }
        });
    }

    public static ActivityStartingWebViewClientDelegate create(SimplifiedWebViewClientCallbacks callbacks) {
        return new CallbackReportingWebViewClientDelegate(callbacks);
    }
}
