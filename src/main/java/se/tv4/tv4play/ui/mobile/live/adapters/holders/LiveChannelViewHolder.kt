/*
 * Adapts a LiveChannelCard to the LiveViewHolder contract, so the live list can drive the loading
 * state, cover fade and player container for a channel row. It also reports one impression when
 * panel metadata has been assigned. The card holds the views, the channel and the player
 * container; this holder forwards to it and changes only view visibility itself.
 */
package se.tv4.tv4play.ui.mobile.live.adapters.holders

import android.widget.FrameLayout
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelItemMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.util.AnimationUtils
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.live.views.LiveChannelCard

class LiveChannelViewHolder(
    val card: LiveChannelCard,
    val onItemClick: (PlayableAsset) -> Unit,
    val onToggleMute: () -> Unit,
    val playerSettingsStore: PlayerSettingsStore,
    val trackingManager: TrackingManager
) : LiveViewHolder(card.bindingRoot), ImpressionProvider {
    /**
     * Assigned from outside after construction; while it is null, getImpressions returns null
     * rather than an empty list.
     */
    var panelMetaData: PanelItemMetaData? = null

    override fun release() {
        card.updateVolumeIcons()
    }

    override fun hideLoading() {
        setLoading(false)
    }

    /**
     * The cover is shown and the mute toggle hidden on every call, whatever the flag; only the
     * progress bar follows it, and showCover later fades the cover out and shows the toggle.
     */
    override fun setLoading(loading: Boolean) {
        card.binding.let { binding ->
            binding.coverLayout.setVisible(true)
            binding.muteToggle.setVisible(false)
            binding.progressBar.setVisible(loading)
        }
    }

    override fun getPlayerContainer(): FrameLayout {
        return card.getPlayerContainer()
    }

    override fun getPlayableAsset(): PlayableAsset {
        // Throws if the card has no channel yet, so this must only be called once the card's
        // channel is set.
        return card.channel!!
    }

    override fun getImpressions() = panelMetaData?.let {
        listOf(it.toImpressionEvent())
    }

    override fun showCover() {
        card.binding.let { binding ->
            AnimationUtils.fadeOut(binding.coverLayout)
            binding.muteToggle.setVisible(true)
        }
    }
}
