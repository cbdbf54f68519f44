package se.tv4.tv4play.ui.mobile.player.endscreen

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent

/**
 * Clicks on the next-clip cards: the card's more button opens the clip's menu, the card itself
 * plays the clip and reports the click event.
 */
interface ItemClickListener {
    fun onClipClick(clip: Clip)

    fun onClipAssetClick(clip: Clip, clickEvent: ClickEvent.AssetClickEvent)

    // The same two clicks under the names the card adapter and the click glue use.
    fun onClipMoreButtonClicked(clip: Clip) = onClipClick(clip)

    fun onClipClicked(clip: Clip, assetMetaData: AssetMetaData, position: Int) =
        onClipAssetClick(clip, assetMetaData.toClickEvent() as ClickEvent.AssetClickEvent)

    fun onItemClick(clip: Clip) = onClipClick(clip)

    fun onItemClick(clip: Clip, clickEvent: ClickEvent.AssetClickEvent) = onClipAssetClick(clip, clickEvent)
}
