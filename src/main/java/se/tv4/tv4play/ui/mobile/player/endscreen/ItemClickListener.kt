package se.tv4.tv4play.ui.mobile.player.endscreen

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.services.tracking.events.ClickEvent

/**
 * Clicks on the next-clip cards: the card's more button opens the clip's menu, the card itself
 * plays the clip and reports the click event.
 */
interface ItemClickListener {
    fun onClipClick(clip: Clip)

    fun onClipAssetClick(clip: Clip, clickEvent: ClickEvent.AssetClickEvent)
}
