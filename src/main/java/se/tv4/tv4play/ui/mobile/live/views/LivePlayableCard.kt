/*
 * A card that inflates its own layout, exposes the container a live player is placed into, and
 * shows a volume icon that matches a stored mute setting. The asset, both callbacks and
 * playerSettingsStore are assigned from outside after construction, and reading any of them before
 * that throws.
 */
package se.tv4.tv4play.ui.mobile.live.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import fi.welnevik.R
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4playtab.databinding.LivePlayableCardBinding

class LivePlayableCard @JvmOverloads constructor(
    context: Context,
    val attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    // Non-zero adds the inflated layout to this card.
    attachToRoot: Int = 1
) : CardView(context, attributeSet, defStyleAttr) {

    /**
     * With attachToRoot at 0, the layout takes this card's layout params but is not added to it,
     * so the caller must add bindingRoot itself.
     */
    internal val binding =
        LivePlayableCardBinding.inflate(LayoutInflater.from(context), this, attachToRoot != 0)

    val bindingRoot: View = binding.root

    lateinit var playableAsset: PlayableAsset
    lateinit var onToggleMute: () -> Unit
    lateinit var onItemClick: (PlayableAsset) -> Unit
    lateinit var playerSettingsStore: PlayerSettingsStore

    val playerContainer: FrameLayout
        get() {
            return binding.playerContainer
        }

    fun updateVolumeIcons() {
        // Both icons read the same stored flag with opposite sense, so call this again after the
        // mute setting changes to keep them in step.
        binding.volumeOff.setVisible(playerSettingsStore.volumeMuted)
        binding.volumeOn.setVisible(!playerSettingsStore.volumeMuted)
    }
}
