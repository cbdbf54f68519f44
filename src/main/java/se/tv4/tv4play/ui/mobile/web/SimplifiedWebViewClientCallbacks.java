/*
 * Listener for the three outcomes of a web page load: started, finished and failed.
 */
package se.tv4.tv4play.ui.mobile.web;

public interface SimplifiedWebViewClientCallbacks {
    void onLoadStarted();

    void onLoadFinished();

    void onLoadFailed();
}
