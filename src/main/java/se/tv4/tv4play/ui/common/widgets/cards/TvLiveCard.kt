/*
 * Defines the contract for a live card built on CardView that holds a player view. Subclasses
 * supply the root view and the player, load an asset along with its click and focus callbacks,
 * switch the card between active and inactive, and release it.
 */
package se.tv4.tv4play.ui.common.widgets.cards

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView
import app.ui.handlers.CallbackDispatcher
import se.tv4.nordicplayer.view.NordicPlayerView
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset

abstract class TvLiveCard(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int
) : CardView(context, attributeSet, defStyleAttr) {

    abstract val bindingRoot: View
    abstract val playerView: NordicPlayerView

    /**
     * onItemClick receives the asset when the card is clicked; onCardFocusChange receives the
     * card's focus changes.
     */
    abstract fun load(
        playableAsset: PlayableAsset,
        onItemClick: (PlayableAsset) -> Unit,
        onCardFocusChange: CallbackDispatcher
    )

    abstract fun setActive(active: Boolean)
    abstract fun release()
}
