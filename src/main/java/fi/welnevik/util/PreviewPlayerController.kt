package fi.welnevik.util

import android.view.View
import androidx.fragment.app.FragmentActivity
import fi.welnevik.customviews.PreviewPlayer

/**
 * Plays a list item's preview in its preview player: the banners over the item hide while the
 * preview plays and show again when it pauses.
 */
class PreviewPlayerController(private val previewPlayer: PreviewPlayer, private val bannerViews: List<View?>) {

    /** Readies the shared player, so that a preview starts at once when asked. */
    fun loadPreview(activity: FragmentActivity?) {
        activity?.let { PreviewPlayer.SharedPlayerHolder.getPlayer(it) }
    }

    fun playPreview(activity: FragmentActivity?, trailerId: Long) {
        if (activity == null) return
        previewPlayer.visibility = View.VISIBLE
        bannerViews.forEach { it?.visibility = View.GONE }
        previewPlayer.loadTrailer(trailerId, null)
    }

    fun pause() {
        previewPlayer.pause()
        bannerViews.forEach { it?.visibility = View.VISIBLE }
    }

    fun release() {
        previewPlayer.stop()
    }
}
