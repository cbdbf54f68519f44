/*
 * Handles long clicks and focus changes on continue-watching tiles, and the constructor used
 * decides which one. On a long click it builds a context menu config for the asset type, adds
 * mark-as-seen and delete-from-continue-watching options, and passes the result to the holder. On
 * gaining focus it reports the asset to the episode callback or the program-asset callback, then
 * reports the tile position. An asset that is not a Movie, Episode or SportEvent raises
 * IllegalArgumentException on both paths.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingContent
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.tv.contextmenu.episodeContextMenuConfig
import se.tv4.tv4play.ui.tv.contextmenu.movieContextMenuConfig

class ContinueWatchingAction private constructor(
    val kind: Int,
    val item: ContinueWatchingContent.ContinueWatchingItem,
    val holder: ContinueWatchingPanelAdapter.PlayableViewHolder,
) : (Any?) -> Unit {
    /**
     * Passing the holder first gives kind 0 (long click), and passing the item first, as at 91,
     * gives kind 1 (focus change), so only the argument order picks the behaviour.
     */
    constructor(holder: ContinueWatchingPanelAdapter.PlayableViewHolder, item: ContinueWatchingContent.ContinueWatchingItem)
            : this(0, item, holder)
    constructor(item: ContinueWatchingContent.ContinueWatchingItem, holder: ContinueWatchingPanelAdapter.PlayableViewHolder)
            : this(1, item, holder)

    override fun invoke(param: Any?) {
        val item = item
        when (kind) {
            // Long click listener
            0 -> {
                val asset = item.asset
                val config = if (asset is Movie) {
                    movieContextMenuConfig(
                        asset,
                    )
                } else if (asset is Episode) {
                    episodeContextMenuConfig(
                        asset,
                    )
                } else {
                    if (asset !is SportEvent) {
                        throw IllegalArgumentException("Invalid PlayableAsset type")
                    }
                    // Sport events get a config built here with just a play option and an open-CDP
                    // option; the other option slots are left null.
                    ContextMenuConfig(
                        textsConfig = ContextMenuConfig.TextsConfig(
                            title = asset.title
                        ),
                        optionsConfig = ContextMenuConfig.OptionsConfig(
                            ContextMenuConfig.OptionsConfig.PlayOptionConfig(asset.id, null, false),
                            null,
                            null,
                            null,
                            null,
                            ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig(
                                imageId = asset.image.url,
                                id = asset.id,
                                isNews = asset.isDownloadable,
                            )
                        )
                    )
                }
                // markAsSeen takes the id of the item's asset, while deleteFromCw takes the
                // continue-watching item's own id, so the two options point at different objects.
                val optionsConfig = config.optionsConfig.copy(
                    markAsSeen = ContextMenuConfig.OptionsConfig.MarkAsSeenInCwOptionConfig(
                        assetId = item.asset.id,
                    ),
                    deleteFromCw = ContextMenuConfig.OptionsConfig.DeleteFromCwOptionConfig(
                        assetId = item.id,
                    ),
                )
                // Replacing only optionsConfig in a copy of config keeps the type-specific texts
                // and other settings.
                holder.onPlayableAssetLongClick.invoke(
                    config.copy(optionsConfig = optionsConfig)
                )
            }

            // Focus change listener
            else -> {
                // The argument must be a Boolean focus flag, otherwise the cast throws; nothing
                // happens on focus loss.
                val hasFocus = param as Boolean
                if (hasFocus) {
                    val asset = item.asset
                    if (asset is Movie) {
                        holder.onProgramAssetFocused.invoke(asset)
                    } else if (asset is Episode) {
                        holder.onEpisodeFocused.invoke(asset)
                    } else {
                        // Movie and SportEvent both go to onProgramAssetFocused, and only Episode
                        // goes to onEpisodeFocused.
                        if (asset !is SportEvent) {
                            throw IllegalArgumentException("Invalid PlayableAsset type")
                        }
                        holder.onProgramAssetFocused.invoke(asset)
                    }
                    // The tile position is reported after the asset callback, and only when focus
                    // is gained.
                    holder.onViewHolderFocused.invoke(holder.bindingAdapterPosition)
                }
            }
        }
    }
}
