/*
 * Turns clicks on continue-watching items into calls on a panel's Actions handlers. Type 0 treats
 * the argument as an asset id and reports a plain item click. Any other type expects a
 * ContinueWatchingItem and builds a context-menu config suited to its asset's kind. It then adds
 * the mark-as-seen and delete-from-continue-watching options before reporting a more click with
 * the panel's id and title.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingContent
import se.tv4.tv4play.domain.model.content.panel.Panel
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.contextmenu.episodeToContextMenuConfig
import se.tv4.tv4play.ui.mobile.contextmenu.movieToContextMenuConfig
import se.tv4.tv4play.ui.mobile.share.ShareUrlBuilder

class ContinueWatchingMenuAction(private val holder: Actions, private val panel: Panel, private val type: Int) : (Any?) -> Unit {
    /** The panel's asset and context-menu actions, reached as the holder's. */
    class Actions(
        val onItemClick: (assetId: String, panelId: String, panelTitle: String) -> Unit,
        val onItemMoreClick: (config: ContextMenuConfig, panelId: String, panelTitle: String) -> Unit,
    )

    constructor(
        onItemClick: (assetId: String, panelId: String, panelTitle: String) -> Unit,
        onItemMoreClick: (config: ContextMenuConfig, panelId: String, panelTitle: String) -> Unit,
        panel: Panel,
        type: Int,
    ) : this(Actions(onItemClick, onItemMoreClick), panel, type)

    override fun invoke(assetId: Any?) {
        when (type) {
            0 -> {
                holder.onItemClick((assetId as String), panel.id, panel.title)
            }

            else -> {
                // The cast throws for null or for any other type, so instances with a non-zero
                // type must only be given ContinueWatchingItem values.
                val item = assetId as ContinueWatchingContent.ContinueWatchingItem
                // Movies and episodes reuse the shared config builders, while sport events are
                // assembled inline in the branch below.
                val config = when (val playable = item.asset) {
                    is Movie -> movieToContextMenuConfig(playable)
                    is Episode -> episodeToContextMenuConfig(playable)
                    is SportEvent -> {
                        // Play starts the single event rather than a list of episodes
                        // (playEpisodes is false), and share links it as a program. The three
                        // unnamed nulls leave the positional options between share and openCdp
                        // unset.
                        ContextMenuConfig(
                            ContextMenuConfig.TextsConfig(
                                title = playable.title,
                            ),
                            ContextMenuConfig.OptionsConfig(
                                play = ContextMenuConfig.OptionsConfig.PlayOptionConfig(
                                    id = playable.id,
                                    title = playable.title,
                                    playEpisodes = false,
                                ),
                                share = ContextMenuConfig.OptionsConfig.ShareOptionConfig(
                                    id = playable.id,
                                    type = ShareUrlBuilder.ShareAssetType.PROGRAM,
                                    title = playable.title,
                                    contentDescription = playable.title,
                                ),
                                null,
                                null,
                                null,
                                openCdp = ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig(
                                    imageId = null,
                                    id = playable.id,
                                    isNews = playable.isDownloadable,
                                ),
                            )
                        )
                    }

                    else -> {
                        // Any other asset kind aborts the click with an exception, so a new
                        // PlayableAsset kind shown in this panel needs its own branch here.
                        throw IllegalArgumentException("Invalid PlayableAsset type")
                    }
                }
                // The copy keeps everything the base config set and overrides two options.
                // Mark-as-seen uses the asset's own id, while delete uses the continue-watching
                // item's id. These are distinct fields and must not be swapped.
                holder.onItemMoreClick(
                    config.copy(
                        optionsConfig = config.optionsConfig.copy(
                            markAsSeen = ContextMenuConfig.OptionsConfig.MarkAsSeenInCwOptionConfig(
                                assetId = item.asset.id,
                            ),
                            deleteFromCw = ContextMenuConfig.OptionsConfig.DeleteFromCwOptionConfig(
                                assetId = item.id,
                            ),
                        )
                    ),
                    panel.id,
                    panel.title
                )
            }
        }
    }
}
