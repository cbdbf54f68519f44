/*
 * Opens PlayerActivity for one asset, packing the asset id, start flags and panel source into the
 * intent extras.
 */
package se.tv4.tv4play.ui.common.player

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.ui.mobile.player.PlayerActivity

class PlayerLauncher {
    fun launch(
        context: Context,
        assetId: String,
        isAutoStarted: Boolean = false,
        isStartOver: Boolean = false,
        pagePanelSource: PagePanelSource,
        launcher: ActivityResultLauncher<Intent>? = null
    ) {
        val intent = Intent(context, PlayerActivity::class.java).apply {
            putExtra("se.tv4.tv4play.asset", assetId)
            putExtra("se.tv4.tv4play.isAutoStarted", isAutoStarted)
            putExtra("se.tv4.tv4play.isStartOver", isStartOver)
            putExtra("se.tv4.tv4playtab.EXTRA_PANEL_SOURCE_ARGS", pagePanelSource)
            // Reuses a PlayerActivity that is already at the top of the task instead of stacking
            // another one.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }

        // With a launcher, the result comes back to its callback; otherwise the activity starts
        // with no result.
        if (launcher != null) launcher.launch(intent)
        else context.startActivity(intent)
    }
}
