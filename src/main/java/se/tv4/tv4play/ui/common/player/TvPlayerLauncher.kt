/*
 * Opens TvPlayerActivity for one asset with no transition animation, after saving the side-panel
 * clips to the application's pushNextContentStore.
 */
package se.tv4.tv4play.ui.common.player

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityOptionsCompat
import kotlin.collections.emptyList
import se.tv4.tv4play.app.TV4Application
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.ui.tv.player.TvPlayerActivity

class TvPlayerLauncher {
    fun launch(
        context: Context,
        assetId: String,
        isAutoStarted: Boolean = false,
        isStartOver: Boolean = false,
        launcher: ActivityResultLauncher<Intent>? = null,
        sidePanelData: List<Clip>? = null,
        trackingPageName: String = ""
    ) {
        val intent = Intent(context, TvPlayerActivity::class.java).apply {
            putExtra("se.tv4.tv4play.asset", assetId)
            putExtra("se.tv4.tv4play.isAutoStarted", isAutoStarted)
            putExtra("se.tv4.tv4play.isStartOver", isStartOver)
            putExtra("se.tv4.tv4play.trackingPageName", trackingPageName)
            // Finishes any activities above an existing TvPlayerActivity in the task and brings
            // that activity forward.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        // Zero resource ids for the enter and exit animations, so the switch has no animation.
        val options = ActivityOptionsCompat.makeCustomAnimation(
            context,
            0,
            0
        )

        // Runs before the activity starts; a null list is saved as empty, so saveClips is called
        // on every launch.
        TV4Application.instance.pushNextContentStore.saveClips(sidePanelData ?: emptyList())

        // Both paths get the same options: directly through the launcher, or as a Bundle to
        // startActivity.
        if (launcher != null) launcher.launch(intent, options)
        else context.startActivity(intent, options.toBundle())
    }
}
