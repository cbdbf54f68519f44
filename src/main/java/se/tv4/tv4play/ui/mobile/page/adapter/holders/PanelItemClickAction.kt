/*
 * No-argument click action for panel cells, where the type code picks the holder type to cast to
 * and the payload type it expects. In every branch a click event is tracked first when metadata is
 * present, and then the holder's own click handler runs with the payload. A holder or payload that
 * does not match its code fails with a ClassCastException when clicked, not when the action is
 * built.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingContent
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelItemMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.mobile.page.createAssetMetaData

/**
 * metaData is cast per branch, to AssetMetaData for codes 0 to 6 and to PanelMetaData for every
 * other code, so callers must pass the matching kind or null.
 */
class PanelItemClickAction(val metaData: PanelItemMetaData?, val holder: Any, val payload: Any, val type: Int) : () -> Unit {
    /** The media panel cells leave the type to their holder: 4 for a movie card, 5 for a series card. */
    constructor(metaData: PanelItemMetaData?, holder: Any, payload: Any) :
        this(metaData, holder, payload, if (holder is MediaPanelViewHolder.MediaPanelItemsAdapter.MovieViewHolder) 4 else 5)

    override fun invoke() {
        when (type) {
            0 -> {
                (holder as ChannelPanelViewHolder.ChannelPanelItemsAdapter.ChannelViewHolder).run {
                    (metaData as AssetMetaData?)?.let {
                        // Null metadata only skips tracking, and the click still reaches onClick.
                        trackingManager.trackEvent(it.toClickEvent())
                    }
                    (payload as Channel).run {
                        onClick(this)
                    }
                }
            }

            1 -> {
                (holder as ClipsPanelViewHolder.ClipsPanelItemsAdapter.ClipViewHolder).run {
                    (metaData as AssetMetaData?)?.let {
                        trackingManager.trackEvent(it.toClickEvent())
                    }
                    onClick(payload as Clip)
                }
            }

            2 -> {
                (holder as ContinueWatchingPanelViewHolder.ContinueWatchingPanelItemsAdapter.PlayableViewHolder).run {
                    (metaData as AssetMetaData?)?.let {
                        trackingManager.trackEvent(it.toClickEvent())
                    }
                    onClick(payload as ContinueWatchingContent.ContinueWatchingItem)
                }
            }

            4 -> {
                (holder as MediaPanelViewHolder.MediaPanelItemsAdapter.MovieViewHolder).run {
                    (metaData as AssetMetaData?)?.let {
                        trackingManager.trackEvent(it.toClickEvent())
                    }
                    // Movie cards pass no subtitle, while the series branch below passes the
                    // series subtitle as the second argument.
                    onClick((payload as Movie).id, null)
                }
            }

            5 -> {
                (holder as MediaPanelViewHolder.MediaPanelItemsAdapter.SeriesViewHolder).run {
                    (metaData as AssetMetaData?)?.let {
                        trackingManager.trackEvent(it.toClickEvent())
                    }
                    (payload as Series).run {
                        onClick(id, subtitle)
                    }
                }
            }

            3 -> {
                (holder as EpisodesPanelViewHolder.EpisodesPanelItemsAdapter.EpisodeViewHolder).run {
                    (metaData as AssetMetaData?)?.let {
                        trackingManager.trackEvent(it.toClickEvent())
                    }

                    onClick(payload as Episode)
                }
            }

            // Here the payload is cast before tracking, so a non-SportEvent payload throws before
            // any event is sent, unlike in the other branches.
            6 -> {
                (holder as SportEventsPanelViewHolder.SportEventsPanelItemsAdapter.SportEventViewHolder).run {
                    (payload as SportEvent).let {
                        (metaData as AssetMetaData?)?.let {
                            trackingManager.trackEvent(it.toClickEvent())
                        }
                        onClick(it)
                    }
                }
            }

            else -> {
                // Program-card fallback, where holder is the ProgramAsset and payload is the
                // ProgramCardViewHolder. The metadata here is panel-level, and asset metadata for
                // this asset is derived from it.
                val panelMetaData = metaData as PanelMetaData?
                (holder as ProgramAsset).apply {
                    (payload as ProgramCardViewHolder).run {
                        panelMetaData?.let {
                            // createAssetMetaData may return null, in which case no event is
                            // tracked. this@apply refers to the ProgramAsset, not to the view
                            // holder that is in scope through run.
                            it.createAssetMetaData(this@apply)?.let { assetMetaData ->
                                trackingManager.trackEvent(assetMetaData.toClickEvent())
                            }
                        }

                        // Only the asset's id is handed to the card's handler.
                        onProgramAssetClick(this@apply.id)
                    }
                }
            }
        }
    }
}
