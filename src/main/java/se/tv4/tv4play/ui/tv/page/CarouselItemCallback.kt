/*
 * Adapts one item of a content page carousel to a one-argument callback, with caseIndex, fixed at
 * construction, choosing which branch runs on each call. Each branch casts the incoming value and
 * item.data to the types it expects. Scroll branches store an Int offset in
 * carousel.scrollPositions, keyed by the panel id. The other branches pass a channel, asset,
 * episode or context menu config to one of the carousel's callbacks, together with the panel id.
 */
package se.tv4.tv4play.ui.tv.page

import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.panel.ChannelPanel
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingPanel
import se.tv4.tv4play.domain.model.content.panel.EpisodesPanel
import se.tv4.tv4play.domain.model.content.panel.LivePanel
import se.tv4.tv4play.domain.model.content.panel.MediaPanel
import se.tv4.tv4play.domain.model.content.panel.PagesPanel
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.domain.model.content.panel.SportEventsPanel
import se.tv4.tv4play.domain.model.content.panel.ThemePanel
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.page.models.ContentPageItem

/**
 * caseIndex must agree with both the value the caller passes and the panel type in item.data. For
 * example, caseIndex 16 needs an Episode and an EpisodesPanel, and any mismatch throws
 * ClassCastException when invoked.
 */
class CarouselItemCallback(
    val carousel: ContentPageCarousel,
    val item: ContentPageItem,
    val caseIndex: Int,
) : Function1<Any, Unit> {
    /**
     * p1 is typed Any so that one class can serve every callback shape, and its real type depends
     * only on caseIndex.
     */
    override fun invoke(p1: Any) {
        when (caseIndex) {
            0 -> {
                val scrollState = p1 as Int
                // Because the map is keyed by panel id, a later offset for the same panel replaces
                // the earlier one rather than adding a second entry.
                carousel.scrollPositions[(item.data as SinglePanel).id] = scrollState
            }
            1 -> {
                val scrollState = p1 as Int
                carousel.scrollPositions[(item.data as ClipsPanel).id] = scrollState
            }
            2 -> {
                val scrollState = p1 as Int
                carousel.scrollPositions[(item.data as SportEventsPanel).id] = scrollState
            }
            3 -> {
                val scrollState = p1 as Int
                carousel.scrollPositions[(item.data as PagesPanel).id] = scrollState
            }
            4 -> {
                val channel = p1 as Channel
                // Cases 4 and 6 take the same path, so either index gives a channel click carrying
                // the ChannelPanel id.
                carousel.onChannelClicked.invoke(channel, (item.data as ChannelPanel).id)
            }
            5 -> {
                val channel = p1 as Channel
                // A long press on a channel goes to onChannelLongPressed, not to
                // onPanelItemLongClicked, which the context menu branches use.
                carousel.onChannelLongPressed.invoke(channel, (item.data as ChannelPanel).id)
            }
            6 -> {
                val channel = p1 as Channel
                carousel.onChannelClicked.invoke(channel, (item.data as ChannelPanel).id)
            }
            7 -> {
                val scrollState = p1 as Int
                carousel.scrollPositions[(item.data as ThemePanel).id] = scrollState
            }
            8 -> {
                val scrollState = p1 as Int
                carousel.scrollPositions[(item.data as ChannelPanel).id] = scrollState
            }
            9 -> {
                val asset = p1 as PlayableAsset
                // Live and continue-watching items hand the asset to onAssetPlayback with the id
                // of the panel it came from.
                carousel.onAssetPlayback.invoke(asset, (item.data as LivePanel).id)
            }
            10 -> {
                val scrollState = p1 as Int
                carousel.scrollPositions[(item.data as LivePanel).id] = scrollState
            }
            11 -> {
                val asset = p1 as PlayableAsset
                carousel.onAssetPlayback.invoke(asset, (item.data as ContinueWatchingPanel).id)
            }
            12 -> {
                val config = p1 as ContextMenuConfig
                // Long clicks on continue-watching, media, episode and clip items all reach
                // onPanelItemLongClicked and differ only in which panel type supplies the id.
                carousel.onPanelItemLongClicked.invoke(config, (item.data as ContinueWatchingPanel).id)
            }
            13 -> {
                val scrollState = p1 as Int
                carousel.scrollPositions[(item.data as ContinueWatchingPanel).id] = scrollState
            }
            14 -> {
                val config = p1 as ContextMenuConfig
                carousel.onPanelItemLongClicked.invoke(config, (item.data as MediaPanel).id)
            }
            15 -> {
                val scrollState = p1 as Int
                carousel.scrollPositions[(item.data as MediaPanel).id] = scrollState
            }
            16 -> {
                val episode = p1 as Episode
                carousel.onEpisodeClicked.invoke(episode, (item.data as EpisodesPanel).id)
            }
            17 -> {
                val config = p1 as ContextMenuConfig
                carousel.onPanelItemLongClicked.invoke(config, (item.data as EpisodesPanel).id)
            }
            18 -> {
                val scrollState = p1 as Int
                carousel.scrollPositions[(item.data as EpisodesPanel).id] = scrollState
            }
            else -> {
                // Any caseIndex outside 0 to 18, negatives included, lands here and treats the
                // call as a long click on a ClipsPanel item.
                val config = p1 as ContextMenuConfig
                carousel.onPanelItemLongClicked.invoke(config, (item.data as ClipsPanel).id)
            }
        }
    }
}
