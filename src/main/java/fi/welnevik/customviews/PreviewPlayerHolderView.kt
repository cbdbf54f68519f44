/*
 * A list item view that passes pause, load and play calls to a PreviewPlayerController. The
 * controller is built on first use from the preview_player child and three banner views. Both are
 * lazy, so the findViewById lookups run only when first needed, after the children exist. The
 * player is released when the view leaves the window.
 */
package fi.welnevik.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import fi.welnevik.R
import fi.welnevik.util.PreviewPlayerController

class PreviewPlayerHolderView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), ListItemView {
    /**
     * Any banner whose id is missing from the layout is stored as null.
     */
    private val bannerViews: List<View?> by lazy {
        listOf(
            findViewById(R.id.top_left_banner),
            findViewById(R.id.top_right_banner),
            findViewById(R.id.center_banner)
        )
    }

    private val listPreviewPlayer: PreviewPlayerController by lazy {
        PreviewPlayerController(findViewById(R.id.preview_player), bannerViews)
    }

    override fun pause() {
        listPreviewPlayer.pause()
    }

    override fun playPreview(activity: FragmentActivity?, trailerId: Long) {
        listPreviewPlayer.playPreview(activity, trailerId)
    }

    override fun loadPreview(activity: FragmentActivity?) = listPreviewPlayer.loadPreview(activity)

    override fun onDetachedFromWindow() {
        // The controller is released before the superclass detaches.
        listPreviewPlayer.release()
        super.onDetachedFromWindow()
    }
}
