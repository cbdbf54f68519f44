package se.tv4.tv4play.ui.mobile.web

import android.content.ComponentName
import android.content.Context
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection

/**
 * Warms the browser up once the Custom Tabs service is bound, so pages open faster; a lost
 * service clears the launcher's connection so the next start binds again.
 */
class ChromeTabsServiceConnection(
    private val launcher: ChromeTabsLauncher,
    context: Context,
) : CustomTabsServiceConnection() {

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        client.warmup(0)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        if (launcher.connection === this) {
            launcher.connection = null
        }
    }
}
