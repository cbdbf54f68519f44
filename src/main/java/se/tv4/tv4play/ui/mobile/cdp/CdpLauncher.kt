/*
 * Opens the program detail page. It picks the TV or the mobile activity for the device and passes
 * LaunchParams as a Parcelable extra under KEY_LAUNCH_CONFIG.
 */
package se.tv4.tv4play.ui.mobile.cdp

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import se.tv4.tv4play.services.deeplink.DeepLink
import se.tv4.tv4play.ui.common.util.device.isTvDevice
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpPageTab

object CdpLauncher {

    /**
     * The mobile CdpActivity reads its parameters back under this same key.
     */
    const val KEY_LAUNCH_CONFIG = "launch_params"

    /**
     * Every field is nullable with a default, so callers set only what they know.
     */
    @Parcelize
    data class LaunchParams(
        val programAssetId: String? = null,
        val ambienceColor: Int? = null,
        val deepLink: DeepLink? = null,
        val tabFromDeeplink: CdpPageTab? = null
    ) : Parcelable

    data class AutoPlayData(val videoAssetId: String?)

    fun createIntent(context: Context, params: LaunchParams): Intent {
        val cl = if (context.isTvDevice) {
            se.tv4.tv4play.ui.tv.cdp.CdpActivity::class.java
        } else {
            CdpActivity::class.java
        }
        return Intent(context, cl)
            .putExtra(KEY_LAUNCH_CONFIG, params)
    }

    fun launch(context: Context, programAssetId: String, ambienceColor: Int? = null, tab: CdpPageTab? = null) {
        // No deep link is passed, so a page opened this way gets no season or autoplay asset from
        // a link.
        context.startActivity(createIntent(context, LaunchParams(programAssetId, ambienceColor, tabFromDeeplink = tab)))
    }
}
