/*
 * Drives a TV content page as a vertical carousel of horizontal panel lists, where four list views
 * are reused in rotating slots: one above the screen, the focused main row, a preview row under a
 * guideline, and a buffer row under the preview. The panel items live in two deques: `pages` holds
 * the main panel and the panels after it, and `previousPages` holds the earlier panels, nearest
 * first. `rotate` shifts both deques and the slot order together. `animateCarousel` then
 * re-applies the constraint layout with short transitions, after which `updatePanelContent` binds
 * panels to slots and `requestFocusOnCurrentPanel` moves focus. `setPanels` and `clear` rebuild
 * the deques from fresh data, while `scrollPositions` and `isAnimating` carry shared state between
 * the adapters, the scroll listeners and the rotation.
 */
package se.tv4.tv4play.ui.tv.page

import android.content.Context
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.constraintlayout.widget.Guideline
import androidx.core.transition.doOnEnd
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.panel.ChannelPanel
import se.tv4.tv4play.domain.model.content.panel.ChannelPanelType
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingPanel
import se.tv4.tv4play.domain.model.content.panel.EpisodesPanel
import se.tv4.tv4play.domain.model.content.panel.LivePanel
import se.tv4.tv4play.domain.model.content.panel.MediaPanel
import se.tv4.tv4play.domain.model.content.panel.MediaPanelCardDisplayRatio
import se.tv4.tv4play.domain.model.content.panel.PagesPanel
import se.tv4.tv4play.domain.model.content.panel.Panel
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.domain.model.content.panel.SportEventsPanel
import se.tv4.tv4play.domain.model.content.panel.ThemePanel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.common.page.models.ContentPageItem
import se.tv4.tv4play.ui.common.player.CardPlayer
import se.tv4.tv4play.ui.common.tracking.getVisibleImpressions
import se.tv4.tv4play.ui.common.util.dpToPx
import se.tv4.tv4play.ui.common.widgets.cards.ChannelCardBackgroundStyle
import se.tv4.tv4play.ui.mobile.live.adapters.LivePanelAdapter.LivePanelItem
import se.tv4.tv4play.ui.tv.contextmenu.clipContextMenuConfig
import se.tv4.tv4play.ui.tv.contextmenu.episodeContextMenuConfig
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4play.ui.tv.page.adapters.CategoryPageAdapter
import se.tv4.tv4play.ui.tv.page.adapters.ChannelEpgPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.ChannelPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.ClipsPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.ContinueWatchingPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.EpisodesPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.LivePanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.LoadingModuleAdapter
import se.tv4.tv4play.ui.tv.page.adapters.MediaPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.PagesPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.SingleModulePanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.SportEventsPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.ThemeModulePanelAdapter
import se.tv4.tv4play.ui.tv.widgets.FocusCapturingConstraintLayout
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

/**
 * Slot roles follow the index in `listViews`: 0 is the previous row above the screen, 1 is the
 * main row, 2 is the preview row and 3 is the buffer row. Most constructor callbacks are not used
 * here directly; they are handed to the panel adapters that `setPanelContent` builds.
 */
class ContentPageCarousel(
    private val context: Context,
    internal val parent: FocusCapturingConstraintLayout,
    previousList: TV4BasicListView,
    mainList: TV4BasicListView,
    previewList: TV4BasicListView,
    bufferList: TV4BasicListView,
    private val previewGuideline: Guideline,
    internal val fullScreenBgImageGuideline: Guideline,
    internal val partialScreenBgImageGuideline: Guideline,
    internal val externalHeaderView: FrameLayout,
    internal val externalBackgroundView: ImageView,
    private val trackingPageName: String,
    private val impressionCallback: ContentPageCallback,
    internal val onPageClicked: ContentPageActionHandler,
    internal val onProgramAssetClicked: ContentPageCallback,
    internal val onProgramAssetFocused: ContentPageActionHandler,
    internal val onEpisodeClicked: ContentPageActionHandler,
    private val onEpisodeFocused: ContentPageCallback,
    internal val onClipClicked: PanelChangeHandler,
    internal val onClipFocused: ContentPageCallback,
    internal val onChannelClicked: ContentPageActionHandler,
    internal val onChannelLongPressed: ContentPageActionHandler,
    private val onUpgradePackageCtaClicked: ContentPageTask,
    internal val onAssetPlayback: ContentPageActionHandler,
    internal val onChannelFocused: ContentPageActionHandler,
    private val onStartRotateAnimation: ContentPageTask,
    private val onPanelFocused: PanelChangeHandler,
    internal val onPanelItemLongClicked: ContentPageActionHandler,
    private val onLoadMorePanels: ContentPageTask,
    private val onLoadMorePanelItems: ContentPageCallback,
    private val player: CardPlayer,
    private val lifecycle: Lifecycle,
    private val trackingManager: TrackingManager
) {
    // These helpers take the carousel or the list as a parameter, and `@JvmStatic` makes them
    // callable as plain static methods from Java.
    companion object {
        @JvmStatic
        fun configureListView(list: TV4BasicListView) {
            list.headerBeginDistance = list.context.dpToPx(110)
            list.headerFontSize = list.context.dpToPx(14)
            list.subHeaderFontSize = list.context.dpToPx(12)
            list.firstItemBeginDistance = list.context.dpToPx(70)
            list.orientation = RecyclerView.HORIZONTAL
            list.retainFocusOnOrientationLimit = true
            list.distanceBetweenItems = list.context.dpToPx(20)
            list.perpendicularBeginDistance = list.context.dpToPx(28)
            list.perpendicularEndDistance = list.context.dpToPx(48)
            list.setPadding(list.context.dpToPx(40), 0, list.context.dpToPx(40), 0)
            list.dpadScrollSpeed = TV4BasicListView.DpadScrollSpeed.NORMAL
            list.useWaterMarkOnSelectedItem = false
            list.itemAnimator = null
            list.clipToPadding = false
        }

        /**
         * Bit 0x1 of [flags] restores the remembered scroll position,
         * bit 0x2 forces [onBottomPress] to true.
         */
        @JvmStatic
        @Suppress("MagicNumber")
        fun requestFocusOnCurrentPanel(
            carousel: ContentPageCarousel,
            onBottomPress: Boolean,
            flags: Int
        ) {
            // Worked decode: flags = 1 gives restoreScrollPosition = true and leaves isLoading
            // equal to onBottomPress. Flags = 3 sets both to true whatever onBottomPress is.
            val restoreScrollPosition = flags.and(0x1) != 0
            val isLoading = onBottomPress || flags.and(0x2) != 0
            val pages = carousel.pages
            // With no pages there is nothing to focus, so the method returns before any focus
            // callback is invoked.
            val page = pages.peek() ?: return
            val panel = page.data
            // Branches are checked in order. The listed panel types report `onPanelFocused` first.
            // Any other `Panel` falls into the last branch, which uses the remembered scroll
            // position and reports nothing.
            when {
                panel is SinglePanel -> {
                    carousel.onPanelFocused.invoke(panel, page.isFavorite, page.tracking)
                    // Single and theme panels put focus on the external header view, not on the
                    // main list.
                    carousel.title.requestFocus()
                }
                panel is ThemePanel -> {
                    carousel.onPanelFocused.invoke(panel, page.isFavorite, page.tracking)
                    carousel.title.requestFocus()
                }
                panel is EpisodesPanel -> {
                    carousel.onPanelFocused.invoke(panel, page.isFavorite, page.tracking)
                    // Index 1 is the main slot, because the slot order rotates together with
                    // `pages`.
                    carousel.listViews[1].view.requestFocus()
                }
                panel is ClipsPanel -> {
                    carousel.onPanelFocused.invoke(panel, page.isFavorite, page.tracking)
                    carousel.listViews[1].view.requestFocus()
                }
                panel is SportEventsPanel -> {
                    carousel.onPanelFocused.invoke(panel, page.isFavorite, page.tracking)
                    carousel.listViews[1].view.requestFocus()
                }
                panel is PagesPanel -> {
                    carousel.onPanelFocused.invoke(panel, page.isFavorite, page.tracking)
                    carousel.listViews[1].view.requestFocus()
                }
                panel is ChannelPanel -> {
                    carousel.onPanelFocused.invoke(panel, page.isFavorite, page.tracking)
                    val view = carousel.listViews[1].view
                    // For an EPG grid that is not loading, the method scrolls to the last channel
                    // instead of requesting focus. For example, with 12 channel items it posts a
                    // scroll to position 11. `pages.firstOrNull()` is the same item as `page`. The
                    // scroll is posted so it runs after the pending layout pass.
                    if (view.layoutManager is GridLayoutManager && !isLoading) {
                        pages.firstOrNull()?.data?.let { data ->
                            val lastPosition = (data as ChannelPanel).content.items.size - 1
                            view.post { view.scrollToPosition(lastPosition) }
                        }
                    } else {
                        view.requestFocus()
                    }
                }
                panel is LivePanel -> {
                    carousel.onPanelFocused.invoke(panel, page.isFavorite, page.tracking)
                    carousel.listViews[1].view.requestFocus()
                }
                panel is ContinueWatchingPanel -> {
                    carousel.onPanelFocused.invoke(panel, page.isFavorite, page.tracking)
                    carousel.listViews[1].view.requestFocus()
                }
                panel is Panel -> {
                    val view = carousel.listViews[1].view
                    // Positions are written by each adapter's focus callback set in
                    // `setPanelContent` and dropped by `setupAdapter` when a new adapter replaces
                    // the old one.
                    val lastPos = carousel.scrollPositions[panel.id]
                    // There are three outcomes. A remembered position with restore set scrolls and
                    // focuses. A remembered position without restore only scrolls and leaves focus
                    // where it is. No remembered position only focuses.
                    if (lastPos != null && restoreScrollPosition) {
                        view.setDistanceOfNextScroll(lastPos)
                        view.post { view.scrollToPosition(lastPos) }
                        view.requestFocus() // RIGHT from the menu comes here; the menu keeps focus otherwise
                    } else {
                        if (lastPos != null) {
                            view.post { view.scrollToPosition(lastPos) }
                        } else {
                            view.requestFocus()
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun setupLayoutManager(page: ContentPageItem, list: TV4BasicListView) {
            // Data that is not a `Panel`, such as the load-more cell, keeps whatever layout
            // manager the list already has.
            val panel = page.data as? Panel ?: return
            when (panel) {
                is ChannelPanel -> {
                    // EPG channel panels use a three-column grid. The check on the current manager
                    // keeps an existing grid instead of building a new one on every bind.
                    if (panel.type == ChannelPanelType.EPG && list.layoutManager !is GridLayoutManager) {
                        val gridLayoutManager = GridLayoutManager(list.context, 3)
                        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int {
                                // The upgrade call-to-action and the load-more cell fill a whole row
                                val item = (list.adapter as? ChannelEpgPanelAdapter)?.currentList?.getOrNull(position)
                                // Example: with 5 accessible channels, positions 0–2 fill the
                                // first row and 3–4 the second. The upgrade item at position 5
                                // then spans all 3 columns on its own row.
                                return if (item == ChannelPanelAdapter.ChannelPanelItem.UpgradePackageCtaItem ||
                                    item is ChannelPanelAdapter.ChannelPanelItem.LoadMoreItem
                                ) {
                                    3
                                } else {
                                    1
                                }
                            }
                        }
                        list.setCurrentLayoutManager(gridLayoutManager)
                    } else if (panel.type != ChannelPanelType.EPG && list.layoutManager is GridLayoutManager) {
                        list.setCurrentLayoutManager(LinearLayoutManager(list.context, RecyclerView.HORIZONTAL, false))
                    }
                }
                is PagesPanel -> {
                    // Compact pages panels keep the current layout manager and only set up item
                    // decorations. Non-compact ones just force horizontal orientation.
                    if (panel.isCompact) {
                        list.setupItemDecorations(true)
                    } else {
                        list.orientation = RecyclerView.HORIZONTAL
                    }
                }
                else -> {
                    list.layoutManager?.let { layoutManger ->
                        if (layoutManger.javaClass == LinearLayoutManager::class.java) {
                            list.orientation = RecyclerView.HORIZONTAL
                        } else {
                            val linearLayoutManager = LinearLayoutManager(list.context, RecyclerView.HORIZONTAL, false)
                            list.setCurrentLayoutManager(linearLayoutManager)
                        }
                    } ?: run {
                        list.orientation = RecyclerView.HORIZONTAL
                    }
                }
            }
        }
    }

    // Pairs the view id, which the `ConstraintSet` calls need, with the view itself.
    data class ListReference(
        val id: Int,
        val view: TV4BasicListView
    ) {
    }

    // Insertion order fixes the starting slot roles. Each list spans its start and end constraints
    // with match-constraint width and wraps its content in height.
    internal val listViews = LinkedList<ListReference>().apply {
        previousList.apply { add(ListReference(id, this)); configureListView(this) }
        mainList.apply { add(ListReference(id, this)); configureListView(this) }
        previewList.apply { add(ListReference(id, this)); configureListView(this) }
        bufferList.apply { add(ListReference(id, this)); configureListView(this) }
        forEachIndexed { index, current ->
            current.view.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).also {
                when (index) {
                    1 -> it.bottomMargin = 0
                    2 -> it.topMargin = 0
                    3 -> it.topMargin = 0
                }
            }
        }
    }

    // Used as the focus target for single and theme panels, and hidden during the first stage of
    // `animateCarousel`.
    private val title = externalHeaderView
    private val backgroundImage = externalBackgroundView
    // Ordered nearest first: a downward rotation pushes the old main page to the front, and an
    // upward rotation pops it back from the front.
    internal val previousPages = LinkedList<ContentPageItem>()
    // `pages[0]` is bound to the main slot, `pages[1]` to the preview slot and `pages[2]` to the
    // buffer slot.
    internal val pages = LinkedList<ContentPageItem>()
    // This is the unfiltered list from the last `setPanels` call and is used only for the tracking
    // index. That index can therefore differ from the carousel position, and it is -1 for items
    // not in the list.
    private var allPanels: List<ContentPageItem> = emptyList()
    // Keyed by panel id, holding the last focused item position so that returning to a panel can
    // scroll back to it.
    internal val scrollPositions = HashMap<String, Int>()

    // This flag is true while a rotation runs. `rotate` refuses to start while it is set, and the
    // scroll listeners skip impression reports during it.
    var isAnimating = false
        set(value) {
            // Report impressions once the carousel has settled
            if (!value) {
                // Clearing the flag reports impressions from all four slots at once, making up for
                // the idle scroll events that were suppressed during the animation.
                listViews.forEach { impressionCallback.invoke(it.view.getVisibleImpressions()) }
            }
            field = value
        }

    init {
        // The parent's current constraints are cloned first, so views that the carousel does not
        // manage keep their constraints.
        val parentConstraints = ConstraintSet().apply { clone(parent) }
        ConstraintSet().apply {
            clone(parentConstraints)
            // The preview guideline sits 64dp from the parent's end edge. The two background
            // guidelines are placed at 5% and 15% of the parent.
            setGuidelineEnd(previewGuideline.id, context.dpToPx(64))
            setGuidelinePercent(fullScreenBgImageGuideline.id, 0.05f)
            setGuidelinePercent(partialScreenBgImageGuideline.id, 0.15f)
            setPreviousItemLayout()
            setMainItemLayout()
            setPreviewItemLayout()
            setBufferItemLayout()
            // The first layout is applied directly, without a transition.
            this.applyTo(parent)
        }
    }

    // Runs in two stages: first it hides the title with a transition, then, when that ends, it
    // lays out all four slots on the same set, shows the title, and finally calls `onFinished`.
    // Callers must update `listViews` and `pages` beforehand, because the slot layouts read both.
    fun animateCarousel(onFinished: () -> Unit) {
        val relayout = { constraintSet: ConstraintSet ->
            constraintSet.setPreviousItemLayout()
            constraintSet.setMainItemLayout()
            constraintSet.setPreviewItemLayout()
            constraintSet.setBufferItemLayout()
            constraintSet.setVisibility(title.id, ConstraintSet.VISIBLE)
            constraintSet.animatedApplyConstraintSetToParent(onFinished)
        }
        val constraintSet = ConstraintSet()
        constraintSet.clone(parent)
        constraintSet.setVisibility(title.id, ConstraintSet.INVISIBLE)
        constraintSet.animatedApplyConstraintSetToParent { relayout(constraintSet) }
    }

    // When the parent has been laid out, the constraints change through a 100 ms `AutoTransition`
    // and `onEnd` runs when it finishes, so a full `animateCarousel` takes about two of these.
    // When the parent is not laid out yet, the set is applied at once and `onEnd` is called
    // synchronously.
    fun ConstraintSet.animatedApplyConstraintSetToParent(onEnd: () -> Unit) {
        if (parent.isLaidOut) {
            val transition = AutoTransition().apply {
                setDuration(100L)
                doOnEnd { onEnd() }
            }
            TransitionManager.beginDelayedTransition(parent, transition)
            applyTo(parent)
        } else {
            applyTo(parent)
            onEnd.invoke()
        }
    }

    // Resets the carousel to the start of `panels`. It drops the previous pages and the remembered
    // scroll positions, empties the adapters, and makes every panel an upcoming page. It then
    // animates, binds and focuses.
    fun clear(panels: ArrayList<ContentPageItem>) {
        previousPages.clear()
        pages.clear()
        scrollPositions.clear()
        listViews.forEach { listRef ->
            (listRef.view.adapter as? CategoryPageAdapter<*, *>)?.takeIf {
                it.itemCount > 0
            }?.submitList(emptyList())
        }

        pages.addAll(panels)
        // Layout managers are set before the animation because `setMainItemLayout` picks the
        // bottom constraint from whether the main list uses a grid.
        setupLayoutManagers()
        animateCarousel {
            updatePanelContent()
            isAnimating = false
            // Passing true for onBottomPress marks the call as loading, so an EPG grid main panel
            // requests focus instead of scrolling to its last channel.
            requestFocusOnCurrentPanel(this, true, 1)
        }
    }

    // The buffer slot shows the panel two ahead of the main panel. When there is none, its adapter
    // is removed so it shows nothing.
    fun updateNextPlaceholder() {
        listViews[3].view.let {
            if (pages.size >= 3) {
                setPanelContent(pages[2], it)
            } else {
                it.adapter = null
            }
        }
    }

    // The top slot is bound with the nearest earlier panel, so an upward rotation reveals content
    // that is already loaded. When there is no earlier panel, the slot keeps its current adapter.
    fun updatePreviousPlaceholder() {
        if (previousPages.isNotEmpty()) {
            previousPages.peekFirst()?.let { first ->
                listViews[0].view.let {
                    setPanelContent(first, it)
                }
            }
        }
    }

    // Reuses the list's adapter when it already shows this panel, otherwise installs a new one
    private inline fun <reified T : CategoryPageAdapter<*, *>> TV4BasicListView.setupAdapter(
        panelId: String,
        create: () -> T
    ): T {
        // The reified type check reuses the adapter only when both its class and its panel id
        // match. This keeps that adapter's state across rebinds.
        val current = adapter as? T
        if (current != null && current.panelId == panelId) {
            return current
        }
        return create().also {
            adapter = it
            // A fresh adapter starts over, so the old remembered position for this id is dropped.
            // `requestFocusOnCurrentPanel` then focuses without scrolling for that panel.
            scrollPositions.remove(panelId)
        }
    }

    @Suppress("MagicNumber")
    fun setPanelContent(page: ContentPageItem, list: TV4BasicListView) {
        val data = page.data
        // Data that is not a `Panel` keeps an empty title and a null panel id, and both go into
        // the tracking metadata as they are.
        var title: String? = ""
        var panelId: String? = null

        (data as? Panel)?.let {
            title = it.title
            panelId = it.id
        }

        // Only EPG channel panels get a caption next to the header title.
        val isTableauTv4Page = data is ChannelPanel && data.type == ChannelPanelType.EPG
        val tabletauTv4Caption = if (isTableauTv4Page) context.getString(R.string.channels__tableau_tv_cta) else null
        val isPanelWithCompactPage = (data as? PagesPanel)?.isCompact == true

        if (isPanelWithCompactPage) {
            list.setHeader(null, null)
        } else {
            list.setHeader(title, tabletauTv4Caption)
        }

        // Lists are rebound on every rotation. Clearing first keeps exactly one listener per list,
        // so an idle scroll reports impressions once.
        list.clearOnScrollListeners()
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Idle events during an animation are ignored, because the `isAnimating` setter
                // reports all slots once the animation ends.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isAnimating) {
                    (recyclerView as? TV4BasicListView)?.let {
                        impressionCallback.invoke(it.getVisibleImpressions())
                    }
                }
            }
        })
        // Live panels get 30dp gaps and all others 20dp. The header start is reset to 110dp only
        // for the listed types. Other types keep the value the list already had, such as the 40dp
        // that `updateGridMargins` sets for grids.
        when (page.type) {
            ContentPageItem.ItemType.LIVE_PANEL -> {
                list.headerBeginDistance = context.dpToPx(110)
                list.distanceBetweenItems = context.dpToPx(30)
            }
            ContentPageItem.ItemType.CLIPS_PANEL,
            ContentPageItem.ItemType.EPISODES_PANEL,
            ContentPageItem.ItemType.CONTINUE_WATCHING_PANEL -> {
                list.headerBeginDistance = context.dpToPx(110)
                list.distanceBetweenItems = context.dpToPx(20)
            }
            else -> {
                list.distanceBetweenItems = context.dpToPx(20)
            }
        }

        // Matched by equality against the unfiltered list; -1 when the page is not in it.
        val panelIndex = allPanels.indexOf(page)

        val panelMetaData = PanelMetaData(trackingPageName, panelId, title, panelIndex)

        // The layout manager is chosen before the adapter is bound. The grid's span lookup reads
        // `list.adapter` only when it is queried, so it sees the adapter installed below.
        setupLayoutManager(page, list)

        when (val panel = data) {
            is SinglePanel -> {
                // Single and theme panels submit the panel itself as their only item.
                list.setupAdapter<SingleModulePanelAdapter>(panel.id) {
                    SingleModulePanelAdapter(panel.id, panelMetaData)
                }.apply {
                    onFocusedPositionChanged = { position -> scrollPositions[panel.id] = position }
                }.submitList(listOf(panel))
            }
            is ThemePanel -> {
                list.setupAdapter<ThemeModulePanelAdapter>(panel.id) {
                    ThemeModulePanelAdapter(panel.id, panelMetaData)
                }.apply {
                    onFocusedPositionChanged = { position -> scrollPositions[panel.id] = position }
                }.submitList(listOf(panel))
            }
            is MediaPanel -> {
                list.setupAdapter<MediaPanelAdapter>(panel.id) {
                    MediaPanelAdapter(
                        panel.id,
                        panel.cardDisplayRatio,
                        panelMetaData,
                        onProgramAssetClicked,
                        CarouselItemCallback(this, page, 14),
                        onProgramAssetFocused,
                        onLoadMorePanelItems,
                        trackingManager
                    )
                }.apply {
                    onFocusedPositionChanged = { position -> scrollPositions[panel.id] = position }
                }.submitList(panel.content.items.map { MediaPanelAdapter.MediaPanelItem.ProgramAssetItem(it) }.let {
                    if (panel.content.pagination.hasNextPage) {
                        it + MediaPanelAdapter.MediaPanelItem.LoadMoreItem(panel)
                    } else {
                        it
                    }
                })
            }
            is EpisodesPanel -> {
                list.setupAdapter<EpisodesPanelAdapter>(panel.id) {
                    EpisodesPanelAdapter(
                        panel.id,
                        panelMetaData,
                        { episode -> onEpisodeClicked.invoke(episode, panel.id) },
                        { episode -> onPanelItemLongClicked.invoke(episodeContextMenuConfig(episode), panel.id) },
                        onLoadMorePanelItems,
                        trackingManager,
                        true
                    )
                }.apply {
                    onFocusedPositionChanged = { position -> scrollPositions[panel.id] = position }
                }.submitList(panel.content.items.map { EpisodesPanelAdapter.EpisodePanelItem.EpisodeItem(it) }.let {
                    if (panel.content.pagination.hasNextPage) {
                        it + EpisodesPanelAdapter.EpisodePanelItem.LoadMoreItem(panel)
                    } else {
                        it
                    }
                })
            }
            is ClipsPanel -> {
                list.setupAdapter<ClipsPanelAdapter>(panel.id) {
                    ClipsPanelAdapter(
                        panel.id,
                        panelMetaData,
                        { clip, clips -> onClipClicked.invoke(clip, clips, panel.id) },
                        { clip -> onClipFocused.invoke(clip) },
                        { clip -> onPanelItemLongClicked.invoke(clipContextMenuConfig(clip), panel.id) },
                        onLoadMorePanelItems,
                        trackingManager
                    )
                }.apply {
                    onFocusedPositionChanged = { position -> scrollPositions[panel.id] = position }
                }.submitList(panel.content.items.map { ClipsPanelAdapter.ClipPanelItem.ClipItem(it) }.let {
                    if (panel.content.pagination.hasNextPage) {
                        it + ClipsPanelAdapter.ClipPanelItem.LoadMoreItem(panel)
                    } else {
                        it
                    }
                })
            }
            is SportEventsPanel -> {
                list.setupAdapter<SportEventsPanelAdapter>(panel.id) {
                    SportEventsPanelAdapter(
                        panel.id,
                        panelMetaData,
                        { event -> onProgramAssetClicked.invoke(event) },
                        { event -> onProgramAssetFocused.invoke(event, MediaPanelCardDisplayRatio.LANDSCAPE) },
                        onLoadMorePanelItems,
                        trackingManager
                    )
                }.apply {
                    onFocusedPositionChanged = { position -> scrollPositions[panel.id] = position }
                }.submitList(panel.content.items.map { SportEventsPanelAdapter.SportEventsPanelItem.SportEventItem(it) }.let {
                    if (panel.content.pagination.hasNextPage) {
                        it + SportEventsPanelAdapter.SportEventsPanelItem.LoadMoreItem(panel)
                    } else {
                        it
                    }
                })
            }
            is PagesPanel -> {
                list.setupAdapter<PagesPanelAdapter>(panel.id) {
                    PagesPanelAdapter(
                        panel.id,
                        panelMetaData,
                        { pageItem -> onPageClicked.invoke(pageItem.id, pageItem.type) },
                        onLoadMorePanelItems,
                        panel.isCompact,
                        page.pageId
                    )
                }.apply {
                    onFocusedPositionChanged = { position -> scrollPositions[panel.id] = position }
                }.submitList(panel.content.items.map {
                    // Each entry carries the linked page together with that page's title.
                    PagesPanelAdapter.PagesPanelItem.PageAssetItem(it.page, it.page.title)
                }.let {
                    if (panel.content.pagination.hasNextPage) {
                        it + PagesPanelAdapter.PagesPanelItem.LoadMoreItem(panel)
                    } else {
                        it
                    }
                })
            }
            is ChannelPanel -> {
                when (panel.type) {
                    ChannelPanelType.EPG -> {
                        list.setupAdapter<ChannelEpgPanelAdapter>(panel.id) {
                            ChannelEpgPanelAdapter(
                                panel.id,
                                panelMetaData,
                                ActionLambda(this, 3),
                                CarouselItemCallback(this, page, 4),
                                CarouselItemCallback(this, page, 5),
                                { onUpgradePackageCtaClicked.invoke() },
                                onLoadMorePanelItems,
                                trackingManager
                            )
                        }.apply {
                            // The list is built in this order: channels the user has access to,
                            // then the upgrade item (only when some channel lacks access), then
                            // the channels without access, then load-more. For example, 4
                            // accessible channels, 2 without access and a next page give 8
                            // entries, with the upgrade item at position 4.
                            val programableItems = panel.content.items.filter { it.hasAccess }.map { channel ->
                                ChannelPanelAdapter.ChannelPanelItem.fromChannel(channel, ChannelCardBackgroundStyle.LIGHT)
                            }
                            val otherItems = panel.content.items.filterNot { it.hasAccess }.map { channel ->
                                ChannelPanelAdapter.ChannelPanelItem.fromChannel(channel, ChannelCardBackgroundStyle.LIGHT)
                            }

                            submitList(
                                buildList<ChannelPanelAdapter.ChannelPanelItem> {
                                    addAll(programableItems)
                                    if (otherItems.isNotEmpty()) {
                                        add(ChannelPanelAdapter.ChannelPanelItem.UpgradePackageCtaItem)
                                    }
                                    addAll(otherItems)
                                    if (panel.content.pagination.hasNextPage) {
                                        add(ChannelPanelAdapter.ChannelPanelItem.LoadMoreItem(panel))
                                    }
                                }
                            )
                        }
                    }
                    else -> {
                        // Non-EPG channel panels use the dark card style and a horizontal list.
                        list.setupAdapter<ChannelPanelAdapter>(panel.id) {
                            ChannelPanelAdapter(
                                panel.id,
                                panelMetaData,
                                { channel -> onAssetPlayback.invoke(channel, panel.id) },
                                { channel -> onChannelFocused.invoke(channel, false) },
                                onLoadMorePanelItems
                            )
                        }.apply {
                            submitList(panel.content.items.map {
                                ChannelPanelAdapter.ChannelPanelItem.fromChannel(it, ChannelCardBackgroundStyle.DARK)
                            }.let {
                                if (panel.content.pagination.hasNextPage) {
                                    it + ChannelPanelAdapter.ChannelPanelItem.LoadMoreItem(panel)
                                } else {
                                    it
                                }
                            })
                        }
                    }
                }.registerPositionListener { position -> scrollPositions[panel.id] = position }
            }
            is LivePanel -> {
                list.setupAdapter<LivePanelAdapter>(panel.id) {
                    LivePanelAdapter(
                        panel.id,
                        panelMetaData,
                        { asset -> onAssetPlayback.invoke(asset, panel.id) },
                        {},
                        onLoadMorePanelItems,
                        player,
                        lifecycle,
                        trackingManager
                    )
                }.apply {
                    onFocusedPositionChanged = { position -> scrollPositions[panel.id] = position }
                }.submitList(panel.content.items.mapNotNull { LivePanelItem.fromPlayableAsset(it) }.let {
                    if (panel.content.pagination.hasNextPage) {
                        it + LivePanelItem.LoadMoreItem(panel)
                    } else {
                        it
                    }
                })
            }
            is ContinueWatchingPanel -> {
                list.setupAdapter<ContinueWatchingPanelAdapter>(panel.id) {
                    ContinueWatchingPanelAdapter(
                        panel.id,
                        panelMetaData,
                        { watchingItem -> onAssetPlayback.invoke(watchingItem.asset, panel.id) },
                        { watchingItem -> onPanelItemLongClicked.invoke(watchingItem, panel.id) },
                        onLoadMorePanelItems,
                        { onStartRotateAnimation.invoke() },
                        onEpisodeFocused,
                        trackingManager
                    )
                }.apply {
                    onFocusedPositionChanged = { position -> scrollPositions[panel.id] = position }
                }.submitList(panel.content.items.map {
                    ContinueWatchingPanelAdapter.ContinueWatchingPanelItem.PlayableItem(it)
                }.let {
                    if (panel.content.pagination.hasNextPage) {
                        it + ContinueWatchingPanelAdapter.ContinueWatchingPanelItem.LoadMoreItem(panel)
                    } else {
                        it
                    }
                })
            }
            else -> {
                // The load-more cell uses the fixed id "loading", so the same adapter is reused
                // across rebinds. Showing it requests more panels. Any other non-`Panel` type
                // throws.
                when (page.type) {
                    ContentPageItem.ItemType.LOAD_MORE_CELL -> {
                        list.setupAdapter<LoadingModuleAdapter>("loading") {
                            LoadingModuleAdapter("loading", panelMetaData)
                        }.apply {
                            onLoadingShown = { onLoadMorePanels.invoke() }
                        }.submitList(listOf("loading"))
                    }
                    else -> throw UnsupportedOperationException("Unknown panel type")
                }
            }
        }
    }

    /**
     * Drops a deleted or seen continue-watching item from the continue-watching lists on screen;
     * the next page load no longer has it.
     */
    fun onCwItemDeleted(cwItemId: String) {
        // Every slot is checked because the continue-watching panel may be bound to any of them.
        // Items that are not playable items, such as load-more, are kept. When no id matches, the
        // unchanged list is submitted again.
        listViews.forEach { listRef ->
            (listRef.view.adapter as? ContinueWatchingPanelAdapter)?.let { adapter ->
                adapter.submitList(
                    adapter.currentList.filterNot {
                        it is ContinueWatchingPanelAdapter.ContinueWatchingPanelItem.PlayableItem &&
                            it.continueWatchingItem.id == cwItemId
                    }
                )
            }
        }
    }

    // Binds pages 0, 1 and 2 to slots 1, 2 and 3, and the nearest earlier page to slot 0. With
    // only one page, the preview slot is left as it was and the buffer slot is cleared.
    fun updatePanelContent() {
        if (pages.isNotEmpty()) {
            setPanelContent(pages[0], listViews[1].view)
        }
        if (pages.size >= 2) {
            setPanelContent(pages[1], listViews[2].view)
        }
        updateNextPlaceholder()
        updatePreviousPlaceholder()
    }

    // Only the main and preview slots are prepared here, before the layout pass. The buffer and
    // top slots get their layout managers when `setPanelContent` binds them.
    fun setupLayoutManagers() {
        if (pages.isNotEmpty()) {
            setupLayoutManager(pages[0], listViews[1].view)
        }
        if (pages.size >= 2) {
            setupLayoutManager(pages[1], listViews[2].view)
        }
    }

    // Portrait media panels and live panels pin the main list 48dp below the parent's top edge.
    // Any other panel clears the top constraint, so the list hangs from its bottom constraint.
    fun ConstraintSet.setMainItemLayout() {
        val listItem = listViews[1]
        when (val data = pages.peek()?.data) {
            is MediaPanel -> {
                if (data.cardDisplayRatio == MediaPanelCardDisplayRatio.PORTRAIT) {
                    val portraitTitlePadding = context.dpToPx(48)
                    connect(listItem.id, TOP, PARENT_ID, TOP)
                    setMargin(listItem.id, TOP, portraitTitlePadding)
                } else {
                    clear(listItem.id, TOP)
                    setMargin(listItem.id, TOP, 0)
                }
            }
            is LivePanel -> {
                val landscapeTitlePadding = context.dpToPx(48)
                connect(listItem.id, TOP, PARENT_ID, TOP)
                setMargin(listItem.id, TOP, landscapeTitlePadding)
            }
            else -> {
                clear(listItem.id, TOP)
                setMargin(listItem.id, TOP, 0)
            }
        }

        updateGridMargins(listItem.view)
        val renderAsVerticalList = listItem.view.layoutManager is GridLayoutManager
        // A grid is tied to the parent's bottom edge so it can fill the screen vertically. A
        // horizontal row ends at the top of the preview guideline.
        if (renderAsVerticalList) {
            connect(listItem.id, BOTTOM, PARENT_ID, BOTTOM)
        } else {
            connect(listItem.id, BOTTOM, previewGuideline.id, TOP)
        }
        connect(listItem.id, START, PARENT_ID, START)
        connect(listItem.id, END, PARENT_ID, END)
    }

    // The buffer row is chained directly under the preview row, so it sits past the bottom edge of
    // the screen.
    fun ConstraintSet.setBufferItemLayout() {
        val item = listViews[3]
        val target = listViews[2]

        clear(item.id, BOTTOM)
        setMargin(item.id, TOP, 0)

        updateGridMargins(item.view)

        connect(item.id, TOP, target.id, BOTTOM)
        connect(item.id, START, PARENT_ID, START)
        connect(item.id, END, PARENT_ID, END)
    }

    fun ConstraintSet.setPreviewItemLayout() {
        val item = listViews[2]

        clear(item.id, BOTTOM)
        setMargin(item.id, TOP, 0)
        setMargin(item.id, START, 0)

        updateGridMargins(item.view)

        // The preview row starts at the guideline, 64dp above the parent's end edge, so only its
        // top part is visible.
        connect(item.id, TOP, previewGuideline.id, BOTTOM)
        connect(item.id, START, PARENT_ID, START)
        connect(item.id, END, PARENT_ID, END)
    }

    // `peek` returns slot 0. Its bottom is tied to the parent's top edge, placing the previous row
    // just above the visible area.
    fun ConstraintSet.setPreviousItemLayout() {
        val listItem = listViews.peek()
        clear(listItem.id, TOP)
        setMargin(listItem.id, TOP, 0)
        connect(listItem.id, BOTTOM, PARENT_ID, TOP)
        connect(listItem.id, START, PARENT_ID, START)
        connect(listItem.id, END, PARENT_ID, END)
    }

    // A grid is indented by 110dp − 40dp, which gives 70dp at 1x density or 140px at 2x, and gets
    // 40dp side padding. Only the main slot gets the 40dp header offset. Horizontal rows get no
    // start margin.
    fun ConstraintSet.updateGridMargins(view: TV4BasicListView) {
        if (view.layoutManager is GridLayoutManager) {
            val marginParent = context.dpToPx(40)
            val marginItem = context.dpToPx(110)
            setMargin(view.id, START, marginItem - marginParent)
            if (view == listViews[1].view) {
                view.headerPerpendicularBeginDistance = marginParent
            } else {
                view.headerPerpendicularBeginDistance = 0
            }
            view.headerBeginDistance = marginParent
            view.setPadding(marginParent, 0, marginParent, 0)
        } else {
            setMargin(view.id, START, 0)
        }
    }

    @Suppress("MagicNumber")
    fun rotate(down: Boolean): Boolean {
        if (isAnimating) {
            return false
        }
        if (down) {
            // Fetch more panels when the load-more cell comes close
            if (pages.indexOfFirst { it.type == ContentPageItem.ItemType.LOAD_MORE_CELL } == 5) {
                onLoadMorePanels.invoke()
            }
            // At least two real panels are needed so that one remains in front after the shift.
            // For example, [A, load-more] refuses to move, while [A, B, load-more] rotates to [B,
            // load-more].
            if (pages.count { it.type != ContentPageItem.ItemType.LOAD_MORE_CELL } < 2) {
                return false
            }
            isAnimating = true
            // The old top slot wraps around to become the buffer, and the old main slot becomes
            // slot 0, matching the page just moved into `previousPages`.
            listViews.addLast(listViews.pollFirst())
            previousPages.addFirst(pages.pollFirst())
            onStartRotateAnimation.invoke()
            animateCarousel {
                updatePanelContent()
                isAnimating = false
                requestFocusOnCurrentPanel(this, true, 1)
            }
        } else {
            if (previousPages.isEmpty()) {
                return false
            }
            isAnimating = true
            // The old buffer slot wraps to the top, and the old top slot, already bound to the
            // nearest earlier page, becomes the main slot.
            listViews.addFirst(listViews.pollLast())
            pages.addFirst(previousPages.pollFirst())
            onStartRotateAnimation.invoke()
            animateCarousel {
                updatePanelContent()
                isAnimating = false
                // Passing false for onBottomPress means an EPG grid that returns to the main slot
                // scrolls to its last channel instead of requesting focus.
                requestFocusOnCurrentPanel(this, false, 1)
            }
        }
        return true
    }

    fun setPanels(panels: List<ContentPageItem>) {
        // Only the listed item types that report content are kept for the carousel. `allPanels`
        // still receives the full list for tracking.
        val supportedPanels = panels.filterTo(ArrayList()) {
            it.type in arrayOf(
                ContentPageItem.ItemType.MEDIA_PANEL,
                ContentPageItem.ItemType.EPISODES_PANEL,
                ContentPageItem.ItemType.CLIPS_PANEL,
                ContentPageItem.ItemType.SPORT_EVENTS_PANEL,
                ContentPageItem.ItemType.PAGES_PANEL,
                ContentPageItem.ItemType.SINGLE_PANEL_TOP_ASSET,
                ContentPageItem.ItemType.SINGLE_PANEL_ASSET,
                ContentPageItem.ItemType.THEME_PANEL,
                ContentPageItem.ItemType.CHANNEL_PANEL,
                ContentPageItem.ItemType.LIVE_PANEL,
                ContentPageItem.ItemType.LOAD_MORE_CELL,
                ContentPageItem.ItemType.CONTINUE_WATCHING_PANEL
            ) && it.hasContent()
        }
        allPanels = panels
        // When the carousel already shows panels, it tries to stay on the current one. Otherwise,
        // including when no supported panel is left, it resets through `clear`.
        if ((previousPages.isNotEmpty() || pages.isNotEmpty()) && supportedPanels.isNotEmpty()) {
            val currentPage = pages[0]
            // Keep the carousel on the panel that is currently shown
            val index = supportedPanels.indexOfFirst { it.isSameItem(currentPage) }
            // Example: supported panels [A, B, C, D] with C on screen give pages [C, D] and
            // previousPages [B, A]. No animation runs, focus is not moved, and remembered scroll
            // positions are kept.
            if (index != -1) {
                pages.clear()
                pages.addAll(supportedPanels.subList(index, supportedPanels.size))
                previousPages.clear()
                previousPages.addAll(supportedPanels.subList(0, index).reversed())
                setupLayoutManagers()
                updatePanelContent()
                return
            }
            // The current panel is no longer in the new data, so the carousel restarts from the
            // first supported panel.
            clear(supportedPanels)
            return
        }
        clear(supportedPanels)
    }
}
