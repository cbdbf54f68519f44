/*
 * Routes one callback to one of five panel targets chosen by kind. Both the target and the
 * argument are cast to the types that kind expects, so a mismatched pair throws
 * ClassCastException. Kinds 1 to 3 only report the holder's adapter position when focus is gained.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset

// Shared callback for several panel adapters; kind selects the target and its handling.
class PanelCallbackDispatcher(
    val target: Any,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(param: Any?) {
        when (kind) {
            0 -> {
                val adapter = target as ClipsPanelAdapter
                val clip = param as Clip
                // Sends the clicked clip along with all clips in the current list, dropping items
                // that are not ClipItem and ClipItems whose clip is null. For example, a list
                // holding one other item plus ClipItems for A and B yields [A, B].
                adapter.onClipClicked.invoke(
                    clip,
                    adapter.currentList
                        .filterIsInstance<ClipsPanelAdapter.ClipPanelItem.ClipItem>()
                        .mapNotNull(ClipsPanelAdapter.ClipPanelItem.ClipItem::clip)
                )
            }
            1 -> {
                val holder = target as ContinueWatchingPanelAdapter.PlayableViewHolder
                val hasFocus = param as Boolean
                if (hasFocus) {
                    holder.onViewHolderFocused.invoke(holder.bindingAdapterPosition)
                }
            }

            2 -> {
                val holder = target as EpisodesPanelAdapter.EpisodeViewHolder
                val hasFocus = param as Boolean
                if (hasFocus) {
                    holder.onViewHolderFocused.invoke(holder.bindingAdapterPosition)
                }
            }

            3 -> {
                val holder = target as EpisodesPanelAdapter.UpcomingEpisodeViewHolder
                val hasFocus = param as Boolean
                if (hasFocus) {
                    holder.onViewHolderFocused.invoke(holder.bindingAdapterPosition)
                }
            }

            else -> {
                // Kind 4 and any higher value track a click event when metadata exists, then pass
                // the asset to onAssetClicked either way.
                val holder = target as LivePanelAdapter.LivePlayableViewHolder
                val asset = param as PlayableAsset
                val assetMetaData = holder.assetMetaData
                if (assetMetaData != null) {
                    val clickEvent = assetMetaData.toClickEvent()
                    holder.trackingManager.trackEvent(clickEvent)
                }
                holder.onAssetClicked.invoke(asset)
            }
        }
    }
}
