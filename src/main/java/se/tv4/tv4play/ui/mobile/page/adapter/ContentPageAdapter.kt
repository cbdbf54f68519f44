/*
 * Renders a content page as a RecyclerView list of mixed panels and cells. Each ContentPageItem
 * carries an ItemType whose ordinal becomes the view type. onCreateViewHolder turns that ordinal
 * back into a holder wired to the page's stores, player, lifecycle and
 * ContentPageAdapterCallbacks, and onBindViewHolder casts the holder and item data to the types
 * that ItemType implies. Most panel types are bound by their holder's own bind method, while the
 * channel EPG grid, both single-panel layouts, the theme panel, the live panel, titles and program
 * cards are filled in directly here. The DiffUtil callback decides which rows rebind on a new
 * submitted list, and private factory functions at the end adapt the page callbacks into the
 * lambda shapes each holder constructor takes.
 */
package se.tv4.tv4play.ui.mobile.page.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4playtab.databinding.CellContentPageChannelEpgPanelBinding
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingContent
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.page.ContentPageStateHandler
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.page.Page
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
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.ui.common.channels.ChannelMoreInfoConfig
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.page.models.ContentPageItem
import se.tv4.tv4play.ui.common.page.models.ContentPageItem.ItemType
import se.tv4.tv4play.ui.common.player.CardPlayer
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.util.tint
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4play.ui.common.widgets.labels.bindMovie
import se.tv4.tv4play.ui.common.widgets.labels.bindSeries
import se.tv4.tv4play.ui.common.widgets.labels.createClipLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createEpisodeLabelParamsWithClock
import se.tv4.tv4play.ui.common.widgets.labels.createMovieLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createSeriesLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createSportEventLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createThemePanelLabelParams
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.page.getPanelBackgroundColor
import se.tv4.tv4play.ui.mobile.page.getPanelImage
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ChannelItemClickAction
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ChannelPanelEpgViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ChannelPanelViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ClipPanelClickAction
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ClipsPanelViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ContinueWatchingMenuAction
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ContinueWatchingPanelViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.EpisodesPanelViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.FavoriteClickListener
import se.tv4.tv4play.ui.mobile.page.adapter.holders.LivePanelViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.LoadMoreViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.MediaPanelViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.PagesPanelViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.PanelItemClickAction
import se.tv4.tv4play.ui.mobile.page.adapter.holders.PanelItemTimestampSupplier
import se.tv4.tv4play.ui.mobile.page.adapter.holders.PlayClickListener
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ProgramCardViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.SinglePanelAssetViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.SinglePanelTopAssetViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.SportEventsPanelViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ThemePanelClickListener
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ThemePanelTrackingClickListener
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ThemePanelViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.TitleViewHolder
import se.tv4.tv4play.ui.mobile.page.adapter.holders.createClickAction
import se.tv4.tv4play.ui.mobile.page.adapter.holders.setupAssetsPanelList

/**
 * The constructor's stores, player, lifecycle and callbacks are handed to holders in
 * onCreateViewHolder, not per bind, so a holder keeps what it got at creation through every later
 * rebind. userStore is the one dependency read during binding, to decide whether the my-list
 * button of the single-panel layouts shows.
 */
class ContentPageAdapter(
    internal val userStore: UserStore,
    private val playerSettingsStore: PlayerSettingsStore,
    private val trackingManager: TrackingManager,
    private val impressionCache: ImpressionCache,
    private val remoteConfigCache: RemoteConfigCache,
    private val player: CardPlayer,
    private val lifecycle: Lifecycle,
    internal val pageId: String,
    internal val callbacks: ContentPageAdapterCallbacks,
) :
    ListAdapter<ContentPageItem, RecyclerView.ViewHolder>(itemDiffCallback) {

    /**
     * The enum ordinal is the view type, and onCreateViewHolder maps it back through
     * ItemType.values(). Both sides read the same enum, so the mapping holds as long as no view
     * type comes from elsewhere. Example: an item of the enum's first constant yields 0, which
     * values().getOrNull(0) turns back into that constant.
     */
    override fun getItemViewType(position: Int): Int =
        getItem(position).type.ordinal

    /**
     * Each branch casts the holder to the class onCreateViewHolder built for the same ItemType,
     * and casts item.data to the model that type carries. An item whose data does not match its
     * type fails here with ClassCastException. Holders are recycled across items of the same type,
     * which is why the branches below reset visibility, text and listeners instead of only setting
     * them when a value exists.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (item.type) {
            ItemType.MEDIA_PANEL -> (holder as MediaPanelViewHolder).bind(
                item.data as MediaPanel, item.tracking,
            )
            ItemType.CHANNEL_PANEL -> {
                with(holder as ChannelPanelViewHolder) {
                    bind(item.data as ChannelPanel, item.tracking)
                }
            }
            // The EPG grid gets a fresh ChannelPanelItemsAdapter on every bind, built from this
            // holder's tracking manager and callbacks and from the item's tracking data. The
            // decoration, span lookup and item list below are then applied to the holder's inner
            // RecyclerView.
            ItemType.CHANNEL_PANEL_EPG -> {
                holder as ChannelPanelEpgViewHolder
                val panel = item.data as ChannelPanel
                holder.panelMeta = item.tracking
                val recyclerView = holder.binding.items
                val adapter = ChannelPanelItemsAdapter(
                    holder.trackingManager,
                    item.tracking,
                    ChannelItemClickAction(holder, panel, 0),
                    { config -> holder.onMoreButtonClick(config as ChannelMoreInfoConfig) },
                    holder.onUpgradePackageCtaClicked,
                    holder.onLoadMorePanelItems,
                )
                // Iterates backwards because removeItemDecorationAt shifts later indices down, so
                // going forwards would skip the decoration after each removed one. Without this
                // removal a recycled holder would gain one more margin decorator per bind,
                // stacking the spacing.
                for (i in recyclerView.itemDecorationCount - 1 downTo 0) {
                    if (recyclerView.getItemDecorationAt(i) is ChannelPanelEpgViewHolder.ChannelEpgMarginDecorator) {
                        recyclerView.removeItemDecorationAt(i)
                    }
                }
                // Spacing comes from the grid_cell_spacing dimension in pixels. It is added only
                // after the old ones are removed, so exactly one ChannelEpgMarginDecorator is
                // present after each bind.
                recyclerView.addItemDecoration(
                    ChannelPanelEpgViewHolder.ChannelEpgMarginDecorator(
                        recyclerView.resources.getDimensionPixelSize(R.dimen.grid_cell_spacing)
                    )
                )
                recyclerView.setupAssetsPanelList(
                    adapter,
                    holder.trackingManager,
                    holder.impressionCache,
                )
                // Only a GridLayoutManager has spans. With any other layout manager this step is
                // skipped and the upgrade prompt is laid out like any other item.
                val manager = recyclerView.layoutManager as? GridLayoutManager
                if (manager != null) {
                    manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        // The upgrade prompt takes the full row (spanCount) and channels take one
                        // span each; getOrNull makes an out-of-range position count as a one-span
                        // item. Example: with spanCount 3 and list A, C, prompt, B, the prompt
                        // does not fit beside A and C, so it fills the second row and B starts the
                        // third.
                        override fun getSpanSize(position: Int): Int =
                            if (adapter.currentList.getOrNull(position) is
                                    ChannelPanelItemsAdapter.ChannelPanelItem.UpgradePackageCtaItem
                            ) {
                                manager.spanCount
                            } else {
                                1
                            }
                    }
                }
                // Channels the user has access to come first, then an upgrade prompt before the rest.
                val channels = panel.content.items
                // Both filters keep the panel's original order within each group. Example: A
                // (access), B (no access), C (access) becomes A, C, prompt, B.
                val entitledItems = channels.filter { it.hasAccess }
                    .map { ChannelPanelItemsAdapter.ChannelPanelItem.ChannelItem(it) }
                val lockedItems = channels.filter { !it.hasAccess }
                    .map { ChannelPanelItemsAdapter.ChannelPanelItem.ChannelItem(it) }
                val items = ArrayList<ChannelPanelItemsAdapter.ChannelPanelItem>()
                items.addAll(entitledItems)
                // With every channel accessible no prompt is added, and an empty panel submits an
                // empty list.
                if (lockedItems.isNotEmpty()) {
                    items.add(ChannelPanelItemsAdapter.ChannelPanelItem.UpgradePackageCtaItem)
                }
                items.addAll(lockedItems)
                // The adapter is new on each bind, so this list is its first and there is nothing
                // earlier to diff against.
                adapter.submitList(items)
            }
            // Pages panels always use the LOGO non-compact style and are also given the item's
            // pageId.
            ItemType.PAGES_PANEL -> (holder as PagesPanelViewHolder).bindPanel(
                item.data as PagesPanel, PagesPanelViewHolder.NonCompactItemStyle.LOGO, item.tracking, item.pageId
            )
            // The top-asset and plain single-panel branches run the same steps. Here the holder
            // keeps the panel and tracking data for its click listeners, the optional page
            // background colour tints the background and top gradient, and the logo comes from the
            // panel's 4x3 image.
            ItemType.SINGLE_PANEL_TOP_ASSET -> {
                holder as SinglePanelTopAssetViewHolder
                val panel = item.data as SinglePanel
                // A user counts as logged in when getUser() returns a non-empty value; a missing
                // isFavorite flag (null) counts as not favourite.
                val isLoggedIn = userStore.getUser().isNotEmpty()
                val isFavorite = item.isFavorite == true
                holder.panel = panel
                holder.panelMetaData = item.tracking
                val binding = holder.binding
                binding.title.text = panel.title
                // shortPitch is used unless it is null or blank. Example: shortPitch "  " with
                // pitch "Drama" shows "Drama".
                binding.subtitle.text =
                    panel.shortPitch?.takeIf { it.isNotBlank() } ?: panel.pitch
                val timestampSupplier = PanelItemTimestampSupplier(6)
                val asset = panel.linkAsset
                val imageLabel = binding.imageLabel
                // The image label is chosen by the linked asset's runtime type. Series labels take
                // no timestamp supplier, and a linked Page hides the label.
                when (asset) {
                    is Clip -> imageLabel.bindLabel(createClipLabelParams(asset, timestampSupplier))
                    is Episode -> imageLabel.bindLabel(createEpisodeLabelParamsWithClock(asset, timestampSupplier))
                    is Movie -> imageLabel.bindLabel(createMovieLabelParams(asset, timestampSupplier))
                    is Series -> imageLabel.bindLabel(createSeriesLabelParams(asset))
                    is SportEvent -> imageLabel.bindLabel(createSportEventLabelParams(asset, timestampSupplier))
                    is Page -> imageLabel.hide()
                }
                val root = binding.root
                // Both the URL and the blur hash come from getPanelImage with the root's context,
                // and both are null when it returns no image.
                val imageUrl = panel.getPanelImage(root.context)?.url
                val blurHash = panel.getPanelImage(root.context)?.blurHash
                // Decoding waits for layout so the target image view has its size. doOnLayout runs
                // at once when the view is already laid out with no pending layout, and otherwise
                // runs once after the next layout pass. The previous wrapper is cleared before
                // being replaced, so the holder only keeps the wrapper for its current item.
                root.doOnLayout {
                    holder.blurHashWrapper?.clear()
                    holder.blurHashWrapper = ImageRender.decodeBlurHash(
                        root.context,
                        binding.image,
                        imageUrl,
                        ImageRender.BlurHashSpecs(blurHash, 4),
                    )
                }
                // When the page colour is null, both drawables keep their current tint.
                item.pageBackgroundColor?.let { tint(binding.background.background, it) }
                item.pageBackgroundColor?.let { tint(binding.topGradient.background, it) }
                // The branded logo loads only when the panel's 4x3 image has a URL.
                panel.images.image4x3?.url?.let { logoUrl ->
                    ImageRender.loadImage(root.context, binding.brandedLogo, logoUrl, true)
                }
                // createClickAction may return null. That null drives the open-asset buttons'
                // visibility below, and setting it as the listener leaves those views with no
                // click listener.
                val clickAction = createClickAction(
                    panel,
                    holder.panelMetaData,
                    holder.trackingManager,
                    holder.programAssetClickListener,
                    holder.pageAssetClickListener,
                )
                binding.image.setOnClickListener(clickAction)
                val playButton = binding.playButton
                // The play button shows when the panel has a playable id or asks for a disabled
                // button, but it is enabled only with a playable id. Example: hasPlayableId false
                // and showDisabledPlayButton true gives a visible, disabled button.
                playButton.setVisible(panel.hasPlayableId || panel.showDisabledPlayButton)
                playButton.isEnabled = panel.hasPlayableId
                // linkText, when present, replaces the default play label.
                playButton.text = panel.linkText ?: root.context.getString(R.string.general__play_cta)
                // The play listener is attached only when playableId is non-null.
                panel.playableId?.let { assetId ->
                    playButton.setOnClickListener(PlayClickListener(4, holder, panel, assetId))
                }
                // When a click action exists, exactly one open-asset button shows: the text button
                // when linkText is set and showAsLink is true, and the image button otherwise.
                // With no click action both are hidden. Example: linkText "Read more" with
                // showAsLink false shows the image button.
                val useCtaText = panel.linkText != null && panel.showAsLink
                binding.openAssetButtonImg.setVisible(clickAction != null && !useCtaText)
                binding.openAssetButtonImg.setOnClickListener(clickAction)
                binding.openAssetButtonTxt.setVisible(clickAction != null && useCtaText)
                binding.openAssetButtonTxt.setOnClickListener(clickAction)
                binding.openAssetButtonTxt.text = panel.linkText
                val toggleMyListButton = binding.toggleMyListButton
                // The my-list toggle shows only for a logged-in user on a panel that supports
                // favourites. Its listener gets the favourite state read from the item at bind
                // time.
                toggleMyListButton.setVisible(isLoggedIn && panel.hasFavorite)
                toggleMyListButton.setImageResource(
                    if (isFavorite) R.drawable.ic_cdp_is_favorite_true else R.drawable.ic_cdp_is_favorite_false
                )
                toggleMyListButton.setOnClickListener(FavoriteClickListener(panel, holder, isFavorite, 1))
            }
            // Runs the same steps as the top-asset branch, with these differences. The background
            // is tinted from getPanelBackgroundColor instead of the page colour. The branded logo
            // comes from the linked program asset's brand logo. The whole asset container is the
            // click target, and the numeric arguments given to the holder-specific helpers differ.
            ItemType.SINGLE_PANEL_ASSET -> {
                holder as SinglePanelAssetViewHolder
                val panel = item.data as SinglePanel
                val isLoggedIn = userStore.getUser().isNotEmpty()
                val isFavorite = item.isFavorite == true
                holder.panel = panel
                holder.panelMetaData = item.tracking
                val binding = holder.binding
                binding.title.text = panel.title
                binding.subtitle.text =
                    panel.shortPitch?.takeIf { it.isNotBlank() } ?: panel.pitch
                val timestampSupplier = PanelItemTimestampSupplier(5)
                val asset = panel.linkAsset
                val imageLabel = binding.imageLabel
                when (asset) {
                    is Clip -> imageLabel.bindLabel(createClipLabelParams(asset, timestampSupplier))
                    is Episode -> imageLabel.bindLabel(createEpisodeLabelParamsWithClock(asset, timestampSupplier))
                    is Movie -> imageLabel.bindLabel(createMovieLabelParams(asset, timestampSupplier))
                    is Series -> imageLabel.bindLabel(createSeriesLabelParams(asset))
                    is SportEvent -> imageLabel.bindLabel(createSportEventLabelParams(asset, timestampSupplier))
                    is Page -> imageLabel.hide()
                }
                val root = binding.root
                val imageUrl = panel.getPanelImage(root.context)?.url
                val backgroundColor = panel.getPanelBackgroundColor(root.context)
                val blurHash = panel.getPanelImage(root.context)?.blurHash
                root.doOnLayout {
                    holder.blurHashWrapper?.clear()
                    holder.blurHashWrapper = ImageRender.decodeBlurHash(
                        root.context,
                        binding.image,
                        imageUrl,
                        ImageRender.BlurHashSpecs(blurHash, 4),
                    )
                }
                // Unlike the top-asset layout, this tint is applied on every bind.
                binding.background.background.setTint(backgroundColor)
                // Only a ProgramAsset link can supply a brand logo. Any other link type, or a
                // missing logo URL, leaves the logo view as it is.
                val brandLogoUrl = (asset as? ProgramAsset)?.images?.brandLogo?.url
                if (brandLogoUrl != null) {
                    ImageRender.loadImage(root.context, binding.brandedLogo, brandLogoUrl, true)
                }
                val clickAction = createClickAction(
                    panel,
                    holder.panelMetaData,
                    holder.trackingManager,
                    holder.programAssetClickListener,
                    holder.pageAssetClickListener,
                )
                binding.assetContainer.setOnClickListener(clickAction)
                val playButton = binding.playButton
                playButton.setVisible(panel.hasPlayableId || panel.showDisabledPlayButton)
                playButton.isEnabled = panel.hasPlayableId
                playButton.text = panel.linkText ?: root.context.getString(R.string.general__play_cta)
                panel.playableId?.let { assetId ->
                    playButton.setOnClickListener(PlayClickListener(3, holder, panel, assetId))
                }
                val useCtaText = panel.linkText != null && panel.showAsLink
                binding.openAssetButtonImg.setVisible(clickAction != null && !useCtaText)
                binding.openAssetButtonImg.setOnClickListener(clickAction)
                binding.openAssetButtonTxt.setVisible(clickAction != null && useCtaText)
                binding.openAssetButtonTxt.setOnClickListener(clickAction)
                binding.openAssetButtonTxt.text = panel.linkText
                val toggleMyListButton = binding.toggleMyListButton
                toggleMyListButton.setVisible(isLoggedIn && panel.hasFavorite)
                toggleMyListButton.setImageResource(
                    if (isFavorite) R.drawable.ic_cdp_is_favorite_true else R.drawable.ic_cdp_is_favorite_false
                )
                toggleMyListButton.setOnClickListener(FavoriteClickListener(panel, holder, isFavorite, 0))
            }
            // Binds the theme card directly: texts, label, images, a metadata row chosen by the
            // linked asset's type, the action button, campaign extras, up to three bullet lines
            // and a disclaimer. Optional views are hidden first and shown only when their value
            // exists, so a recycled holder does not show the previous panel's extras.
            ItemType.THEME_PANEL -> {
                holder as ThemePanelViewHolder
                val panel = item.data as ThemePanel
                holder.panel = panel
                holder.metaData = item.tracking
                val binding = holder.binding
                binding.title.text = panel.title
                binding.subtitle.text = panel.subtitle
                binding.description.setVisible(panel.pitch != null)
                binding.description.text = panel.pitch
                binding.label.bindLabel(createThemePanelLabelParams(panel))
                val asset = panel.linkAsset
                val brandLogoUrl = (asset as? ProgramAsset)?.images?.brandLogo?.url
                val root = binding.root
                if (brandLogoUrl != null) {
                    ImageRender.loadImage(root.context, binding.brandedLogo, brandLogoUrl, true)
                }
                val images = panel.images
                val backgroundImage = images.image16x9
                val imageUrl = backgroundImage?.url
                val blurHash = backgroundImage?.blurHash
                // The background colour falls back in order: the panel's own colour, then the 16x9
                // image's colour, then the background_light resource. Example: with panel.color
                // null and an image colour set, the image colour tints both the gradient and the
                // card.
                val backgroundColor = panel.color
                    ?: images.image16x9?.color
                    ?: ContextCompat.getColor(root.context, R.color.background_light)
                // Uses the same layout-deferred blur-hash decode as the single panels, but from
                // the 16x9 image and stored in the holder's blurHash field.
                root.doOnLayout {
                    holder.blurHash?.clear()
                    holder.blurHash = ImageRender.decodeBlurHash(
                        root.context,
                        binding.image,
                        imageUrl,
                        ImageRender.BlurHashSpecs(blurHash, 4),
                    )
                }
                tint(binding.imageGradient.background, backgroundColor)
                binding.card.background.setTint(backgroundColor)
                // The metadata row shows only when shouldShowMetadata allows it and the linked
                // asset is a Series, Episode or Movie. Each of these three branches sets the
                // visibility of date, genre, country and seasons, and hides the parental rating
                // view.
                if (ThemePanelViewHolder.shouldShowMetadata(panel) && asset is Series) {
                    binding.metadataRow.setVisible(true)
                    binding.parentalRatingView.hide()
                    binding.date.setVisible(false)
                    // Only the first genre is shown; an empty genre list gives null, which hides
                    // the field.
                    val genre = asset.genres.firstOrNull() as String?
                    binding.genre.text = genre
                    binding.genre.setVisible(!genre.isNullOrEmpty())
                    binding.country.setVisible(false)
                    // The season count both picks the plural form and fills the number into it.
                    binding.seasons.text = root.context.resources.getQuantityString(
                        R.plurals.general__number_of_seasons,
                        asset.numberOfSeasons,
                        asset.numberOfSeasons,
                    )
                    binding.seasons.setVisible(true)
                } else if (ThemePanelViewHolder.shouldShowMetadata(panel) && asset is Episode) {
                    binding.metadataRow.setVisible(true)
                    binding.parentalRatingView.hide()
                    // Episodes show their playable-from date in readable form; a missing
                    // playableFrom hides the date.
                    val date = asset.playableFrom?.readableDate
                    binding.date.text = date
                    binding.date.setVisible(!date.isNullOrEmpty())
                    binding.genre.setVisible(false)
                    binding.country.setVisible(false)
                    binding.seasons.setVisible(false)
                } else if (ThemePanelViewHolder.shouldShowMetadata(panel) && asset is Movie) {
                    binding.metadataRow.setVisible(true)
                    binding.parentalRatingView.hide()
                    // Movies use the production year as the date text, plus the first genre and
                    // the first production country's name. Each of these is hidden when null or
                    // empty.
                    val date = asset.productionYear
                    binding.date.text = date
                    binding.date.setVisible(!date.isNullOrEmpty())
                    val genre = asset.genres.firstOrNull() as String?
                    binding.genre.text = genre
                    binding.genre.setVisible(!genre.isNullOrEmpty())
                    val country = asset.productionCountries.firstOrNull()?.name
                    binding.country.text = country
                    binding.country.setVisible(!country.isNullOrEmpty())
                    binding.seasons.setVisible(false)
                } else {
                    // Any other case hides the whole row; its child views keep whatever visibility
                    // they had.
                    binding.metadataRow.setVisible(false)
                }
                val button = binding.button
                button.text = panel.linkText
                // A play icon sits at the button's right side only when the linked asset is a Clip
                // or Episode. Passing null otherwise removes an icon left from a previous bind.
                button.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    if (asset is Clip || asset is Episode) root.context.getDrawable(R.drawable.ic_play_24dp) else null,
                    null,
                )
                // One ThemePanelClickListener serves both targets: the button calls it directly,
                // while the card wraps it in ThemePanelTrackingClickListener.
                val clickListener = ThemePanelClickListener(panel, holder)
                button.setOnClickListener(clickListener)
                binding.card.setOnClickListener(ThemePanelTrackingClickListener(holder, clickListener))
                val campaignLogo = binding.campaignLogo
                // Hidden first so a recycled card only shows a campaign logo when this panel has a
                // non-empty image URL.
                campaignLogo.setVisible(false)
                val campaignLogoUrl = panel.campaignLabelImage
                if (!campaignLogoUrl.isNullOrEmpty()) {
                    campaignLogo.setVisible(true)
                    ImageRender.loadImage(campaignLogo.context, campaignLogo, campaignLogoUrl, true)
                }
                // A non-empty upsell label overrides the subtitle set above; otherwise
                // panel.subtitle stays.
                val campaignSubtitle = panel.upsell?.labelText
                if (!campaignSubtitle.isNullOrEmpty()) {
                    binding.subtitle.text = campaignSubtitle
                }
                binding.description.setVisible(panel.pitch != null)
                binding.checkmarkListItem1.setVisible(false)
                binding.checkmarkListItem2.setVisible(false)
                binding.checkmarkListItem3.setVisible(false)
                val checkmarkItems = panel.bullets
                if (!checkmarkItems.isNullOrEmpty()) {
                    binding.description.setVisible(false)
                    if (checkmarkItems.size > 0) {
                        binding.checkmarkListItem1.setVisible(true)
                        binding.checkmarkListItem1.text = checkmarkItems[0]
                    }
                    if (checkmarkItems.size > 1) {
                        binding.checkmarkListItem2.setVisible(true)
                        binding.checkmarkListItem2.text = checkmarkItems[1]
                    }
                    if (checkmarkItems.size > 2) {
                        binding.checkmarkListItem3.setVisible(true)
                        binding.checkmarkListItem3.text = checkmarkItems[2]
                    }
                }
                // The disclaimer is hidden by default and shown with its text only when it is
                // non-empty.
                binding.disclaimer.setVisible(false)
                val disclaimer = panel.disclaimer
                if (!disclaimer.isNullOrEmpty()) {
                    binding.disclaimer.setVisible(true)
                    binding.disclaimer.text = disclaimer
                }
            }
            // The live panel's own RecyclerView is initialised on every bind with the holder's
            // player, lifecycle, settings store and tracking objects, plus two callbacks. An asset
            // click forwards the asset id and panel id with null as the title argument. A panel
            // click forwards the panel id to itemClickHandler.
            ItemType.LIVE_PANEL -> {
                holder as LivePanelViewHolder
                val panel = item.data as LivePanel
                holder.panelMeta = item.tracking
                val binding = holder.binding
                binding.livePanelRecycler.initialize(
                    panel,
                    holder.cardPlayer,
                    holder.lifecycle,
                    { livePanel, asset, _ -> holder.onAssetClick(asset.id, livePanel.id, null) },
                    holder.playerSettingsStore,
                    { livePanel -> holder.itemClickHandler(livePanel.id) },
                    holder.trackingManager,
                    item.tracking,
                    holder.impressionCache,
                )
                binding.title.text = panel.title
            }
            ItemType.EPISODES_PANEL -> (holder as EpisodesPanelViewHolder).bindPanel(
                item.data as EpisodesPanel, item.tracking,
            )
            ItemType.CLIPS_PANEL -> (holder as ClipsPanelViewHolder).bindPanel(
                item.data as ClipsPanel, item.tracking, null,
            )
            ItemType.CONTINUE_WATCHING_PANEL ->
                (holder as ContinueWatchingPanelViewHolder).bindPanel(
                    item.data as ContinueWatchingPanel, item.tracking,
                )
            // TITLE_CELL items carry a plain String as their data.
            ItemType.TITLE_CELL -> {
                holder as TitleViewHolder
                holder.binding.title.text = item.data as String
            }
            // PROGRAM_CELL data must be a ProgramAsset. Inside the nested with blocks, bare names
            // resolve to the holder (panelMetaData) or to the card (onCardClicked, bindMovie,
            // bindSeries).
            ItemType.PROGRAM_CELL -> {
                holder as ProgramCardViewHolder
                val program = item.data as ProgramAsset
                with(holder) {
                    this.programAsset = program
                    panelMetaData = item.tracking
                    with(binding.card) {
                        onCardClicked = (
                            PanelItemClickAction(item.tracking, program, holder, 7)
                        )
                        // Movies and series bind with both boolean flags off; a Movie also gets a
                        // timestamp supplier, and a Series gets none.
                        when (program) {
                            is Movie ->
                                bindMovie(program, false, false, PanelItemTimestampSupplier(4))
                            is Series ->
                                bindSeries(program, false, false)
                        }
                    }
                }
            }
            ItemType.SPORT_EVENTS_PANEL -> {
                holder as SportEventsPanelViewHolder
                holder.bindPanel(item.data as SportEventsPanel, item.tracking)
            }
            // The load-more cell binds no item data.
            ItemType.LOAD_MORE_CELL -> (holder as LoadMoreViewHolder).bind()
        }
    }

    /**
     * Builds a holder per view type from a freshly inflated layout that is not attached to the
     * parent, since RecyclerView attaches it itself. Media, continue-watching, pages, episodes,
     * clips and sport-events panels all share cell_content_page_items_panel and differ only in
     * holder class and callbacks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        // getOrNull turns a view type outside the enum's range into null, so it reaches the
        // explicit error branch instead of an index exception.
        return when (ItemType.values().getOrNull(viewType)) {
            // Some holders receive helper objects built around this adapter (NewsAssetRouteAction,
            // ContentPageActionHandler, AssetClickHandler) rather than a raw page callback. The
            // two ContentPageActionHandler uses differ only in their second argument.
            ItemType.MEDIA_PANEL -> MediaPanelViewHolder(
                inflater.inflate(R.layout.cell_content_page_items_panel, parent, false),
                trackingManager,
                impressionCache,
                callbacks.channelClickAction,
                NewsAssetRouteAction(this),
                callbacks.itemClickHandler,
            )
            ItemType.CHANNEL_PANEL_EPG -> ChannelPanelEpgViewHolder(
                inflater.inflate(R.layout.cell_content_page_channel_epg_panel, parent, false),
                trackingManager,
                impressionCache,
                ContentPageActionHandler(this, 1),
                callbacks.channelEpgAction,
                callbacks.pageItemHandler,
                callbacks.itemClickHandler,
            )
            ItemType.SINGLE_PANEL_TOP_ASSET -> SinglePanelTopAssetViewHolder(
                inflater.inflate(R.layout.cell_content_page_single_panel_top_asset, parent, false),
                trackingManager,
                callbacks.assetClickAction,
                callbacks.assetIdAction,
                callbacks.openPageAction,
                callbacks.moreInfoAction,
            )
            ItemType.SINGLE_PANEL_ASSET -> SinglePanelAssetViewHolder(
                inflater.inflate(R.layout.cell_content_page_single_panel_asset, parent, false),
                trackingManager,
                callbacks.assetClickAction,
                callbacks.assetIdAction,
                callbacks.openPageAction,
                callbacks.moreInfoAction,
            )
            ItemType.LIVE_PANEL -> LivePanelViewHolder(
                inflater.inflate(R.layout.cell_content_page_live_panel, parent, false),
                callbacks.assetClickAction,
                playerSettingsStore,
                player,
                lifecycle,
                callbacks.itemClickHandler,
                trackingManager,
                impressionCache,
            )
            // The upsell URL is read from the remote config cache when the holder is created, so
            // the holder keeps the value it saw then.
            ItemType.THEME_PANEL -> ThemePanelViewHolder(
                inflater.inflate(R.layout.cell_content_page_theme_panel, parent, false),
                remoteConfigCache.config.upsellUrl,
                trackingManager,
                callbacks.assetIdAction,
                callbacks.assetClickAction,
                callbacks.openPageAction,
                callbacks.sectionClickAction,
                callbacks.retryAction,
            )
            ItemType.CHANNEL_PANEL -> ChannelPanelViewHolder(
                inflater.inflate(R.layout.cell_content_page_channel_items_panel, parent, false),
                trackingManager,
                impressionCache,
                callbacks.assetClickAction,
                callbacks.itemClickHandler,
            )
            ItemType.CONTINUE_WATCHING_PANEL -> ContinueWatchingPanelViewHolder(
                inflater.inflate(R.layout.cell_content_page_items_panel, parent, false),
                trackingManager,
                impressionCache,
                callbacks.assetClickAction,
                callbacks.featuredAction,
                callbacks.itemClickHandler,
            )
            ItemType.PAGES_PANEL -> PagesPanelViewHolder(
                inflater.inflate(R.layout.cell_content_page_items_panel, parent, false),
                trackingManager,
                impressionCache,
                ContentPageActionHandler(this, 0),
                callbacks.itemClickHandler,
            )
            ItemType.EPISODES_PANEL -> EpisodesPanelViewHolder(
                inflater.inflate(R.layout.cell_content_page_items_panel, parent, false),
                trackingManager,
                impressionCache,
                callbacks.channelClickAction,
                callbacks.assetClickAction,
                callbacks.featuredAction,
                callbacks.itemClickHandler,
            )
            ItemType.CLIPS_PANEL -> ClipsPanelViewHolder(
                inflater.inflate(R.layout.cell_content_page_items_panel, parent, false),
                trackingManager,
                impressionCache,
                callbacks.channelClickAction,
                callbacks.assetClickAction,
                callbacks.featuredAction,
                callbacks.itemClickHandler,
            )
            ItemType.TITLE_CELL -> TitleViewHolder(
                inflater.inflate(R.layout.cell_content_page_title_cell, parent, false)
            )
            ItemType.PROGRAM_CELL -> ProgramCardViewHolder(
                inflater.inflate(
                    R.layout.cell_content_page_item_program_asset_expanded,
                    parent,
                    false
                ),
                trackingManager,
                callbacks.assetIdAction
            )
            ItemType.SPORT_EVENTS_PANEL -> SportEventsPanelViewHolder(
                inflater.inflate(R.layout.cell_content_page_items_panel, parent, false),
                trackingManager,
                impressionCache,
                callbacks.channelClickAction,
                AssetClickHandler(this),
                callbacks.itemClickHandler,
            )
            ItemType.LOAD_MORE_CELL -> LoadMoreViewHolder(
                inflater.inflate(R.layout.cell_category_page_load_more, parent, false),
                callbacks.panelItemHandler,
            )
            // Reached only for a view type that is not an ItemType ordinal.
            null -> throw IllegalArgumentException("Unknown item type: $viewType")
        }
    }

    companion object {

        /**
         * Lives in the companion object, so every adapter instance shares it; it holds no state.
         */
        val itemDiffCallback = object : DiffUtil.ItemCallback<ContentPageItem>() {
            // Identity is delegated to ContentPageItem.isSameItem. DiffUtil asks
            // areContentsTheSame only for pairs where this returns true.
            override fun areItemsTheSame(
                oldItem: ContentPageItem, newItem: ContentPageItem
            ) = oldItem.isSameItem(newItem)

            // Checks run in order, and the first difference returns false, which makes DiffUtil
            // report a change and rebind the row.
            override fun areContentsTheSame(
                oldItem: ContentPageItem,
                newItem: ContentPageItem
            ): Boolean =
                when {
                    oldItem.type != newItem.type -> false
                    // A load-more cell is never treated as unchanged, so every submitted list
                    // rebinds it when it is matched as the same item.
                    oldItem.type == ItemType.LOAD_MORE_CELL -> false
                    // data, the page colour and tracking are compared with equals, so a model
                    // class without value equality counts as changed whenever a new instance
                    // arrives.
                    oldItem.data != newItem.data -> false
                    oldItem.pageBackgroundColor != newItem.pageBackgroundColor -> false
                    oldItem.tracking != newItem.tracking -> false
                    // Comparing isFavorite lets a my-list change rebind the single panels with the
                    // new icon and listener state.
                    oldItem.isFavorite != newItem.isFavorite -> false
                    else -> true
                }
        }
    }
}

/** A click action that may be missing; without one the view's click listener is cleared. */
private fun View.setOnClickListener(action: (() -> Unit)?) {
    // Wraps a non-null action in a View.OnClickListener and passes null otherwise, which removes
    // any listener left from a previous bind of a recycled view.
    setOnClickListener(if (action != null) View.OnClickListener { action() } else null)
}

/** The upgrade prompt's shared item, added by its class name. */
private fun ArrayList<ChannelPanelItemsAdapter.ChannelPanelItem>.add(
    prompt: ChannelPanelItemsAdapter.ChannelPanelItem.UpgradePackageCtaItem.Companion,
) = add(prompt.instance)

/*
 * The cells' constructors with the page's own actions (ContentPageAdapterCallbacks): each wraps an
 * action into the form its cell calls. A show-all click opens the panel by id and title, an asset
 * click plays the asset from the panel, a more click opens the context menu.
 */
private fun MediaPanelViewHolder(
    itemView: View,
    trackingManager: TrackingManager,
    impressionCache: ImpressionCache,
    onShowAllClick: (panelId: String, panelTitle: String) -> Unit,
    onItemClick: NewsAssetRouteAction,
    onLoadMorePanelItems: ContentPageStateHandler,
) = MediaPanelViewHolder(
    itemView, trackingManager, impressionCache,
    { panel: MediaPanel, _: PanelMetaData? -> onShowAllClick(panel.id, panel.title) },
    onItemClick, onLoadMorePanelItems,
)

/**
 * Adapts the page callbacks to the holder's lambdas. The linked-id action passes panel.linkedId.
 * The open-page action passes assetId, pageType and pageTitle, ignoring the click event and the
 * third argument. Both use !!, so they throw NullPointerException if run for a panel whose
 * linkedId or pageType is null.
 */
private fun SinglePanelTopAssetViewHolder(
    itemView: View,
    trackingManager: TrackingManager,
    onPlayableAssetClick: (assetId: String, panelId: String, panelTitle: String) -> Unit,
    onAssetIdAction: (id: String) -> Unit,
    onOpenPageAction: (id: String, type: PageType, title: String?) -> Unit,
    onToggleMyListClick: (asset: FavoriteAsset, isFavorite: Boolean) -> Unit,
) = SinglePanelTopAssetViewHolder(
    itemView, trackingManager, onPlayableAssetClick,
    { panel: SinglePanel -> onAssetIdAction(panel.linkedId!!) },
    { panel: SinglePanel, _: ClickEvent?, _: Any? -> onOpenPageAction(panel.assetId, panel.pageType!!, panel.pageTitle) },
    onToggleMyListClick,
)

/**
 * Does the same adaptation for the non-top single-panel holder, with the same non-null
 * requirements on linkedId and pageType.
 */
private fun SinglePanelAssetViewHolder(
    itemView: View,
    trackingManager: TrackingManager,
    onPlayableAssetClick: (assetId: String, panelId: String, panelTitle: String) -> Unit,
    onAssetIdAction: (id: String) -> Unit,
    onOpenPageAction: (id: String, type: PageType, title: String?) -> Unit,
    onToggleMyListClick: (asset: FavoriteAsset, isFavorite: Boolean) -> Unit,
) = SinglePanelAssetViewHolder(
    itemView, trackingManager, onPlayableAssetClick,
    { panel: SinglePanel -> onAssetIdAction(panel.linkedId!!) },
    { panel: SinglePanel, _: ClickEvent?, _: Any? -> onOpenPageAction(panel.assetId, panel.pageType!!, panel.pageTitle) },
    onToggleMyListClick,
)

/**
 * The holder reports the title as Any?, which is converted with toString, and null becomes an
 * empty string, so the page callback always receives a String. Example: a null title reaches
 * assetClickAction as "".
 */
private fun LivePanelViewHolder(
    itemView: View,
    assetClickAction: (assetId: String, panelId: String, panelTitle: String) -> Unit,
    playerSettingsStore: PlayerSettingsStore,
    cardPlayer: CardPlayer,
    lifecycle: Lifecycle,
    itemClickHandler: ContentPageStateHandler,
    trackingManager: TrackingManager,
    impressionCache: ImpressionCache,
) = LivePanelViewHolder(
    itemView,
    onAssetClick = { assetId: String, panelId: String, panelTitle: Any? ->
        assetClickAction(assetId, panelId, panelTitle?.toString().orEmpty())
    },
    playerSettingsStore = playerSettingsStore,
    cardPlayer = cardPlayer,
    lifecycle = lifecycle,
    itemClickHandler = itemClickHandler,
    trackingManager = trackingManager,
    impressionCache = impressionCache,
)

/**
 * Both holder callbacks ignore the tracking metadata and build a ContinueWatchingMenuAction from
 * the same page callbacks and panel. They differ only in the numeric argument and in what they
 * invoke it with: the first passes the item's asset id, the second the whole item.
 */
private fun ContinueWatchingPanelViewHolder(
    itemView: View,
    trackingManager: TrackingManager,
    impressionCache: ImpressionCache,
    onAssetClick: (assetId: String, panelId: String, panelTitle: String) -> Unit,
    onContextMenuClick: (config: ContextMenuConfig, panelId: String, panelTitle: String) -> Unit,
    onLoadMorePanelItems: ContentPageStateHandler,
) = ContinueWatchingPanelViewHolder(
    itemView, trackingManager, impressionCache,
    { item: ContinueWatchingContent.ContinueWatchingItem, panel: ContinueWatchingPanel, _: PanelMetaData? ->
        ContinueWatchingMenuAction(onAssetClick, onContextMenuClick, panel, 0)(item.asset.id)
    },
    { item: ContinueWatchingContent.ContinueWatchingItem, panel: ContinueWatchingPanel, _: PanelMetaData? ->
        ContinueWatchingMenuAction(onAssetClick, onContextMenuClick, panel, 1)(item)
    },
    onLoadMorePanelItems,
)

/**
 * Show-all forwards the panel's id and title. The two clip callbacks build a ClipPanelClickAction
 * from the same page callbacks and panel, differ only in the numeric argument, and invoke it with
 * the clip. All three callbacks drop the tracking metadata.
 */
private fun ClipsPanelViewHolder(
    itemView: View,
    trackingManager: TrackingManager,
    impressionCache: ImpressionCache,
    onShowAllClick: (panelId: String, panelTitle: String) -> Unit,
    onAssetClick: (assetId: String, panelId: String, panelTitle: String) -> Unit,
    onContextMenuClick: (config: ContextMenuConfig, panelId: String, panelTitle: String) -> Unit,
    onLoadMorePanelItems: ContentPageStateHandler,
) = ClipsPanelViewHolder(
    itemView, trackingManager, impressionCache,
    { _: PanelMetaData?, panel: ClipsPanel -> onShowAllClick(panel.id, panel.title) },
    { panel: ClipsPanel, clip: Clip, _: PanelMetaData? -> ClipPanelClickAction(onAssetClick, onContextMenuClick, panel, 0)(clip) },
    { panel: ClipsPanel, clip: Clip, _: PanelMetaData? -> ClipPanelClickAction(onAssetClick, onContextMenuClick, panel, 1)(clip) },
    onLoadMorePanelItems,
)

/**
 * Show-all forwards the panel id and title. The item click forwards the event id and the panel id
 * to the AssetClickHandler built in onCreateViewHolder.
 */
private fun SportEventsPanelViewHolder(
    itemView: View,
    trackingManager: TrackingManager,
    impressionCache: ImpressionCache,
    onShowAllClick: (panelId: String, panelTitle: String) -> Unit,
    onItemClick: AssetClickHandler,
    onLoadMorePanelItems: ContentPageStateHandler,
) = SportEventsPanelViewHolder(
    itemView, trackingManager, impressionCache,
    { panel: SportEventsPanel, _: PanelMetaData? -> onShowAllClick(panel.id, panel.title) },
    { event: SportEvent, panel: SportEventsPanel -> onItemClick(event.id, panel.id) },
    onLoadMorePanelItems,
)
