/*
 * Turns each gateway panel fragment into its domain panel, pairing the mapped items with
 * pagination from toPagination. Clip, episode and sport-event panels map every item through a
 * non-null path. Live and media panels hold mixed item kinds, so they try each kind in turn with
 * mapNotNull and drop items that match none. The pages panel keeps only page items and carries the
 * compact flag, and the media panel also translates its display ratio hint.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.page.PagesPanelContentItem
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.panel.ClipsPanelContent
import se.tv4.tv4play.domain.model.content.panel.EpisodesPanel
import se.tv4.tv4play.domain.model.content.panel.EpisodesPanelContent
import se.tv4.tv4play.domain.model.content.panel.LivePanel
import se.tv4.tv4play.domain.model.content.panel.LivePanelContent
import se.tv4.tv4play.domain.model.content.panel.MediaPanel
import se.tv4.tv4play.domain.model.content.panel.MediaPanelContent
import se.tv4.tv4play.domain.model.content.panel.PagesPanel
import se.tv4.tv4play.domain.model.content.panel.PagesPanelContent
import se.tv4.tv4play.domain.model.content.panel.SportEventsPanel
import se.tv4.tv4play.domain.model.content.panel.SportEventsPanelContent
import se.tv4.tv4play.gatewayapi.graphql.fragment.PagePanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.SportEventPanel
import se.tv4.tv4play.gatewayapi.graphql.type.MediaPanelCardDisplayRatio

/**
 * Items are read through non-nullable accessors, so each response item becomes one clip, in the
 * same order.
 */
fun se.tv4.tv4play.gatewayapi.graphql.fragment.ClipsPanel.toClipsPanel(): ClipsPanel =
    ClipsPanel(
        id = id,
        title = title,
        content = ClipsPanelContent(
            items = content.items.map { it.onClipsPanelItem.clip.clip.toClip() },
            pagination = content.pageInfo.pageInfo.toPagination(),
        ),
    )

/**
 * Every item maps to one episode through toEpisode, which keeps the order and the count.
 */
fun se.tv4.tv4play.gatewayapi.graphql.fragment.EpisodesPanel.toEpisodesPanel(): EpisodesPanel =
    EpisodesPanel(
        id = id,
        title = title,
        content = EpisodesPanelContent(
            items = content.items.map { it.onEpisodesPanelItem.episode.episode.toEpisode() },
            pagination = content.pageInfo.pageInfo.toPagination(),
        ),
    )

/**
 * The first non-null branch wins, in the order channel, movie, episode, sport event. An item
 * matching none of these is dropped, so the list can be shorter than the response.
 */
fun se.tv4.tv4play.gatewayapi.graphql.fragment.LivePanel.toLivePanel(): LivePanel =
    LivePanel(
        id = id,
        title = title,
        content = LivePanelContent(
            items = content.items.mapNotNull { item ->
                item.onLivePanelChannelItem?.channel?.channel?.toChannel()
                    ?: item.onLivePanelMovieItem?.movie?.movie?.toMovieImpl()
                    ?: item.onLivePanelEpisodeItem?.episode?.episode?.toEpisode()
                    ?: item.onLivePanelSportEventItem?.sportEvent?.sportEvent?.toSportEventImpl()
            },
            pagination = content.pageInfo.pageInfo.toPagination(),
        ),
    )

/**
 * Movie is tried before series, and items that are neither are dropped. Any ratio hint other than
 * landscape or portrait maps to UNKNOWN instead of failing, unlike toPageType, which throws.
 */
fun se.tv4.tv4play.gatewayapi.graphql.fragment.MediaPanel.toMediaPanel(): MediaPanel =
    MediaPanel(
        id = id,
        title = title,
        content = MediaPanelContent(
            items = content.items.mapNotNull { item ->
                item.onMediaPanelMovieItem?.movie?.movie?.toMovieImpl()
                    ?: item.onMediaPanelSeriesItem?.series?.series?.toSeriesImpl()
            },
            pagination = content.pageInfo.pageInfo.toPagination(),
        ),
        cardDisplayRatio = when (displayHint.mediaPanelImageRatio) {
            // The gateway and domain enums share names, so the fully qualified name picks the
            // domain one.
            MediaPanelCardDisplayRatio.LANDSCAPE -> se.tv4.tv4play.domain.model.content.panel.MediaPanelCardDisplayRatio.LANDSCAPE
            MediaPanelCardDisplayRatio.PORTRAIT -> se.tv4.tv4play.domain.model.content.panel.MediaPanelCardDisplayRatio.PORTRAIT
            else -> se.tv4.tv4play.domain.model.content.panel.MediaPanelCardDisplayRatio.UNKNOWN
        },
    )

/**
 * An item is dropped when it is not a page item. contentRef takes the item's link text, not the
 * page's id.
 */
fun PagePanel.toPagesPanel() =
    PagesPanel(
        id = id,
        title = title,
        content = PagesPanelContent(
            items = content.items.mapNotNull { item ->
                item.onPagePanelPageItem?.let { pageItem ->
                    PagesPanelContentItem(
                        contentRef = pageItem.linkText,
                        page = pageItem.page.pageReference.toPageImpl(),
                    )
                }
            },
            pagination = content.pageInfo.pageInfo.toPagination(),
        ),
        isCompact = isCompact,
    )

/**
 * Like clips and episodes, each item is taken to be a sport-event item, so the result has one
 * event per response item, in order.
 */
fun SportEventPanel.toSportEventsPanel(): SportEventsPanel =
    SportEventsPanel(
        id = id,
        title = title,
        content = SportEventsPanelContent(
            items = content.items.map { it.onSportEventPanelItem.sportEvent.sportEvent.toSportEventImpl() },
            pagination = content.pageInfo.pageInfo.toPagination(),
        ),
    )
