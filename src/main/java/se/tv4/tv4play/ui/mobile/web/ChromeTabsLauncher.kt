package se.tv4.tv4play.ui.mobile.web

/**
 * Holds the app's connection to the Custom Tabs service while a screen that opens web pages in
 * the browser is started, so the service is bound once and released on stop.
 */
class ChromeTabsLauncher {
    var connection: ChromeTabsServiceConnection? = null
}
