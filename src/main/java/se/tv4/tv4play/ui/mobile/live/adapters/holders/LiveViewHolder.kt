/*
 * Declares what the live list calls on every row, whatever the card type: loading state, cover
 * reveal, the player's host container, the row's asset and release.
 */
package se.tv4.tv4play.ui.mobile.live.adapters.holders

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset

abstract class LiveViewHolder(bindingRoot: View) : RecyclerView.ViewHolder(bindingRoot) {
    abstract fun hideLoading()

    abstract fun getPlayableAsset(): PlayableAsset

    abstract fun getPlayerContainer(): FrameLayout

    abstract fun release()

    abstract fun setLoading(loading: Boolean)

    abstract fun showCover()
}
