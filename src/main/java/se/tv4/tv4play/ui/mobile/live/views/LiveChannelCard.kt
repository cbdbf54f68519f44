/*
 * Inflates the live channel layout into this card and switches its volume icons to match the mute
 * flag in PlayerSettingsStore, which must be assigned before updateVolumeIcons runs.
 */
package se.tv4.tv4play.ui.mobile.live.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.cardview.widget.CardView

import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4playtab.databinding.LiveChannelCardBinding

class LiveChannelCard @JvmOverloads constructor(
    context: Context,
    val attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    attachView: Boolean = true,
) : CardView(context, attributeSet, defStyleAttr) {

    var channel: Channel? = null
    lateinit var playerSettingsStore: PlayerSettingsStore
    /**
     * Like playerSettingsStore, reading this before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onItemClick: (channelId: String) -> Unit
    lateinit var onToggleMute: () -> Unit

    /**
     * With attachView true the inflated layout becomes a child of this card; with false, the
     * caller must attach bindingRoot itself.
     */
    internal val binding: LiveChannelCardBinding =
        LiveChannelCardBinding.inflate(
            LayoutInflater.from(context),
            this,
            attachView,
        )

    val bindingRoot: View = binding.root

    fun getPlayerContainer() = binding.playerContainer

    /**
     * Both icons read the same volumeMuted value with opposite flags, so they always receive
     * opposite visibility.
     */
    fun updateVolumeIcons() {
        binding.volumeOff.setVisible(playerSettingsStore.volumeMuted)
        binding.volumeOn.setVisible(!playerSettingsStore.volumeMuted)
    }
}
