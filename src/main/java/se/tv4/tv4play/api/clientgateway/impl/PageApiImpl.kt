/*
 * Loads page, menu and media-index data through Apollo GraphQL queries and maps the generated
 * response types into domain pages, panels and assets. Each public method runs one query, rethrows
 * any ApolloException as the result of toRemoteApiException, unwraps the data, and maps the items
 * it can while dropping the rest. A required list or page that comes back null is logged and
 * thrown as a RemoteApiException instead of being treated as empty. getPageWithPanels and
 * getPageSection both go through fetchPage, which hands each panel to the first generated fragment
 * that is present, using the single, theme and channel builders below. The class keeps no mutable
 * state; hideStaticPageClips only changes a request header in getPages.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.exception.ApolloException
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.clientgateway.impl.mappers.toChannel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toClip
import se.tv4.tv4play.api.clientgateway.impl.mappers.toEpisode
import se.tv4.tv4play.api.clientgateway.impl.mappers.toImageImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.toImageWithMeta
import se.tv4.tv4play.api.clientgateway.impl.mappers.toMovieImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.toPageImages
import se.tv4.tv4play.api.clientgateway.impl.mappers.toPageImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.toPageType
import se.tv4.tv4play.api.clientgateway.impl.mappers.toPagination
import se.tv4.tv4play.api.clientgateway.impl.mappers.toClipsPanel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toEpisodesPanel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toLivePanel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toMediaPanel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toPagesPanel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSportEventsPanel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSeriesImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSportEventImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.createUpsell
import se.tv4.tv4play.api.util.logError
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.favorite.ParcelableFavoriteAsset
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.page.AlphabeticalProgramsPage
import se.tv4.tv4play.domain.model.content.page.PageContent
import se.tv4.tv4play.domain.model.content.page.PageImages
import se.tv4.tv4play.domain.model.content.page.PageImpl
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.page.PageWithPanelsImpl
import se.tv4.tv4play.domain.model.content.pagination.Pagination
import se.tv4.tv4play.domain.model.content.panel.ChannelPanelContent
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingContent
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingPanel
import se.tv4.tv4play.domain.model.content.panel.ProgramGridPanel
import se.tv4.tv4play.domain.model.content.panel.SinglePanelImages
import se.tv4.tv4play.domain.model.content.panel.ThemePanelImages
import se.tv4.tv4play.domain.model.content.panel.ThemePanelUrls
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.gatewayapi.graphql.AlphabeticalProgramsPageQuery
import se.tv4.tv4play.gatewayapi.graphql.ClipPagesQuery
import se.tv4.tv4play.gatewayapi.graphql.PageQuery
import se.tv4.tv4play.gatewayapi.graphql.PagesQuery
import se.tv4.tv4play.gatewayapi.graphql.fragment.ChannelPanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.ClipsPanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.EpisodesPanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.LivePanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.PagePanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.SinglePanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.SportEventPanel
import se.tv4.tv4play.gatewayapi.graphql.fragment.ThemePanel
import se.tv4.tv4play.gatewayapi.graphql.type.ChannelPanelType
import se.tv4.tv4play.gatewayapi.graphql.type.StaticPageType

/**
 * Holds only the Apollo client and the static-page-clips flag, so calls share no state and may run
 * in any order.
 */
internal class PageApiImpl(
    private val apolloClient: ApolloClient,
    private val hideStaticPageClips: Boolean,
) : PageApi {
    /**
     * Builds one page of the alphabetical program index; offset and limit go straight into the
     * query, and the next offset is derived from the server's pageSize, not from limit.
     */
    override suspend fun getAlphabeticalProgramsPage(
        offset: Int,
        limit: Int,
    ): AlphabeticalProgramsPage {
        val response =
            try {
                apolloClient.query(AlphabeticalProgramsPageQuery(limit = limit, offset = offset)).execute()
            } catch (exception: ApolloException) {
                // Every public query wraps execute the same way, so callers get the converted
                // exception rather than the raw Apollo one.
                throw exception.toRemoteApiException()
            }

        // If contentList is null, panels end up as an empty list and pagination falls back to
        // Pagination.EMPTY, so an empty index still yields a valid page.
        val mediaIndex = response.unwrapData().mediaIndex

        // One grid panel per index letter, skipping letters without any mappable program
        val panels =
            mediaIndex.contentList?.items?.let { items ->
                items
                    .groupBy { item -> item.onMediaIndexMovieItem?.letter ?: item.onMediaIndexSeriesItem?.letter }
                    .mapNotNull { (letter, letterItems) ->
                        val programs =
                            letterItems.mapNotNull { item ->
                                item.onMediaIndexMovieItem?.movie?.movie?.toMovieImpl()
                                    ?: item.onMediaIndexSeriesItem?.series?.series?.toSeriesImpl()
                            }
                        // groupBy keeps letters in first-seen order; the group keyed by null
                        // collects items with neither a movie nor a series letter and is dropped,
                        // as is any letter whose programs all failed to map. For example, items
                        // A(movie), A(series), B(unmappable) yield one panel, for A, holding two
                        // programs.
                        if (letter != null && programs.isNotEmpty()) {
                            ProgramGridPanel(letter, programs, letter)
                        } else {
                            null
                        }
                    }
            }
                ?: emptyList<ProgramGridPanel>()

        // The page id and type are fixed, the title is empty and images are null; with offset 20
        // and pageSize 20 the next page offset becomes 40.
        return AlphabeticalProgramsPage(
            id = "STATIC_ALPHABETICAL",
            type = PageType.STATIC_ALPHABETICAL,
            title = "",
            images = null,
            content =
                PageContent(
                    panels = panels,
                    pagination =
                        mediaIndex.contentList?.pageInfo?.mediaIndexPageInfo?.let { pageInfo ->
                            Pagination(
                                totalCount = pageInfo.totalCount,
                                nextPageOffset = offset + pageInfo.pageSize,
                                hasNextPage = pageInfo.hasNextPage,
                            )
                        } ?: Pagination.EMPTY,
                ),
        )
    }

    override suspend fun getPages(pagesId: String): List<PageImpl> {
        val response =
            try {
                apolloClient.query(PagesQuery(pagesId = pagesId)).apply {
                    // The header carries the inverse of the flag as text: hideStaticPageClips
                    // false sends "true", true sends "false".
                    val featureToggleValue = (!hideStaticPageClips).toString()
                    addHttpHeader("Feature-Toggle-Include-Static-Page-Clips-Link", featureToggleValue)
                }.execute()
            } catch (exception: ApolloException) {
                throw exception.toRemoteApiException()
            }

        val pageList = response.unwrapData().pageList

        // A null content list is an error that is logged and thrown, while a present but empty
        // list simply returns an empty result.
        val contents =
            pageList?.content ?: run {
                val throwable = RemoteApiException("Empty pageList for pagesId $pagesId")
                logError(throwable)
                throw throwable
            }

        val pageImpls =
            contents.mapNotNull { content ->
                val page =
                    content.onPageReferenceItem?.pageReference?.pageReference?.toPageImpl()

                // A page reference wins; the static page is used only when the reference chain
                // yields null, and content of neither kind is dropped by mapNotNull.
                page ?: run {
                    content.onStaticPageItem?.staticPage?.staticPage?.let { staticPage ->
                        PageImpl(
                            id = staticPage.id,
                            type =
                                when (staticPage.type) {
                                    // Only these five static types are accepted; any other value,
                                    // including enum values the app does not know, throws and
                                    // fails the whole getPages call, not just that item.
                                    StaticPageType.CLIPS -> PageType.STATIC_CLIPS
                                    StaticPageType.ALPHABETICAL -> PageType.STATIC_ALPHABETICAL
                                    StaticPageType.MOST_VIEWED -> PageType.STATIC_MOST_VIEWED
                                    StaticPageType.NEWS_PAGE -> PageType.STATIC_NEWS_PAGE
                                    StaticPageType.TV_TABLE -> PageType.STATIC_TV_TABLE
                                    else -> {
                                        val throwable =
                                            RemoteApiException("Unknown static page type ${staticPage.type}")
                                        logError(throwable)
                                        throw throwable
                                    }
                                },
                            title = staticPage.title,
                            images =
                                staticPage.images?.image4x3?.imageWithMeta?.let { imageWithMeta ->
                                    PageImages(
                                        image4x3 = imageWithMeta.toImageWithMeta(),
                                        background = null,
                                    )
                                },
                        )
                    }
                }
            }

        return pageImpls
    }

    /**
     * Delegates to fetchPage with the caller's counts and clips-only set to false.
     */
    override suspend fun getPageWithPanels(
        pageId: String,
        panelOffset: Int,
        panelLimit: Int,
        panelItemLimit: Int,
    ): PageWithPanelsImpl {
        return fetchPage(
            pageId = pageId,
            panelOffset = panelOffset,
            panelCount = panelLimit,
            panelItemCount = panelItemLimit,
            onlyClips = false,
        )
    }

    /**
     * Reads the menu instead of a page list; a null menu or a null item list is logged and thrown.
     */
    override suspend fun getClipPages(): List<PageImpl> {
        val response =
            try {
                apolloClient.query(ClipPagesQuery()).execute()
            } catch (exception: ApolloException) {
                throw exception.toRemoteApiException()
            }

        val menu = response.unwrapData().menu

        val items =
            menu?.items ?: run {
                val throwable = RemoteApiException("Empty menu for clip pages")
                logError(throwable)

                throw throwable
            }

        // Only page-link menu items become pages. The link title is the page title, and images
        // are always null.
        val pageImpls =
            items.mapNotNull { item ->
                item.onPageLink?.pageLink?.let { link ->
                    PageImpl(
                        id = link.id,
                        type = link.type.toPageType(),
                        title = link.title,
                        images = null,
                    )
                }
            }

        return pageImpls
    }

    /**
     * A fixed size of 6 panels with 6 items each, restricted to clips; panelOffset is passed
     * through unchanged for paging.
     */
    override suspend fun getPageSection(
        pageId: String,
        panelOffset: Int,
    ): PageWithPanelsImpl {
        return fetchPage(
            pageId = pageId,
            panelOffset = panelOffset,
            panelCount = 6,
            panelItemCount = 6,
            onlyClips = true,
        )
    }

    /**
     * Runs PageQuery and maps the page header, each panel and the panel pagination into
     * PageWithPanelsImpl; a null page is logged and thrown.
     */
    private suspend fun fetchPage(
        pageId: String,
        panelOffset: Int,
        panelCount: Int,
        panelItemCount: Int,
        onlyClips: Boolean,
    ): PageWithPanelsImpl {
        val response =
            try {
                // includeOnlyClips is wrapped in Optional.Present, so the variable is sent
                // explicitly even when it is false.
                val query =
                    PageQuery(
                        pageId = pageId,
                        panelLimit = panelCount,
                        panelOffset = panelOffset,
                        panelItemLimit = panelItemCount,
                        includeOnlyClips = Optional.Present(onlyClips),
                    )

                apolloClient.query(query).execute()
            } catch (exception: ApolloException) {
                throw exception.toRemoteApiException()
            }

        val pageWithPanels =
            response.unwrapData().page?.pageWithPanels ?: run {
                val throwable = RemoteApiException("Empty page for pageId $pageId")

                logError(throwable)

                throw throwable
            }

        // This shadows the pageId parameter with the id from the response, so the news check below
        // compares the returned id, not the requested one.
        val pageId = pageWithPanels.page.id
        val pageType = pageWithPanels.page.type.toPageType()
        val pageSlug = pageWithPanels.page.slug
        val pageImages =
            pageWithPanels.page.images.pageImages.toPageImages()

        // Null entries in the panel list are skipped. Each panel goes through the chain in order,
        // and the first fragment whose mapping is non-null wins. Because a theme panel can map to
        // null, a panel carrying such a fragment falls through to the later fragments and is
        // dropped only if all of them give null.
        val panels =
            pageWithPanels.content.panels.mapNotNull { panel ->
                val mediaPanel =
                    panel?.mediaPanel?.let { mediaPanel ->
                        mediaPanel.toMediaPanel()
                    }
                mediaPanel ?: panel?.clipsPanel?.let(ClipsPanel::toClipsPanel)
                    ?: panel?.episodesPanel?.let(EpisodesPanel::toEpisodesPanel)
                    ?: panel?.livePanel?.let(LivePanel::toLivePanel)
                    ?: panel?.singlePanel?.let { single ->
                        val isNewsPage = pageId == "news"
                        // isNewsPage is true only when the returned page id is exactly "news".
                        buildSinglePanel(single, isNewsPage)
                    }
                    ?: panel?.themePanel?.let { themePanel ->
                        buildThemePanel(themePanel)
                    }
                    ?: panel?.channelPanel?.let { channelPanel ->
                        buildChannelPanel(channelPanel)
                    }
                    ?: panel?.sportEventPanel?.let(SportEventPanel::toSportEventsPanel)
                    ?: panel?.pagePanel?.let(PagePanel::toPagesPanel)
                    ?: panel?.continueWatchingPanelLink?.let { continueWatchingLink ->
                        ContinueWatchingPanel(
                            id = continueWatchingLink.id,
                            title = continueWatchingLink.title,
                            content =
                                ContinueWatchingContent(
                                    emptyList(),
                                    Pagination(totalCount = 0, nextPageOffset = 0, hasNextPage = true),
                                ),
                        )
                    }
            }

        // This is the paging info for the panels of the page, separate from each panel's own item
        // paging.
        val pagination = pageWithPanels.content.pageInfo.pageInfo.toPagination()

        val pageWithPanelsImpl =
            PageWithPanelsImpl(
                id = pageId,
                type = pageType,
                title = pageWithPanels.page.title,
                images = pageImages,
                content =
                    PageContent(
                        panels = panels,
                        pagination = pagination,
                    ),
            )

        return pageWithPanelsImpl
    }

    /**
     * Resolves the link asset once, then uses it both to pick the 4x3 image and to decide the
     * favorite, so every link kind has to be handled in both places.
     */
    private fun buildSinglePanel(
        single: SinglePanel,
        isNewsPage: Boolean,
    ): se.tv4.tv4play.domain.model.content.panel.SinglePanel {
        val linkAsset = single.singleLinkAsset()
        // Program assets bring their own image; episodes fall back to the series brand logo
        val linkImage =
            when {
                // A ProgramAsset's brandLogo is used as is, with no conversion.
                linkAsset is ProgramAsset -> linkAsset.images.brandLogo
                // The Episode domain object is not used for the logo; it is read again from the
                // raw episode link in the response and converted with toImageImpl, giving null if
                // any step is missing.
                linkAsset is Episode ->
                    single.link?.onSinglePanelEpisodeLink?.episode?.singlePanelEpisode
                        ?.series?.images?.brandLogo?.image?.toImageImpl()
                else -> null
            }
        // The 16x9 and 2x3 images come from the panel itself, while the 4x3 slot holds the link's
        // brand logo.
        val images =
            SinglePanelImages(
                image16x9 = single.images?.image16x9?.imageWithMeta?.toImageWithMeta(),
                image2x3 = single.images?.image2x3?.imageWithMeta?.toImageWithMeta(),
                image4x3 = linkImage,
            )

        // A blank trailer url is passed on as null. Assets other than series, movie, clip or
        // episode get no favorite.
        return se.tv4.tv4play.domain.model.content.panel.SinglePanel(
            id = single.id,
            title = single.title,
            images = images,
            pitch = single.pitch,
            shortPitch = single.shortPitch,
            linkAsset = linkAsset,
            linkText = single.linkTextSinglePanel,
            trailer = single.trailers?.mp4?.takeIf { it.isNotBlank() },
            favoriteAsset =
                when (linkAsset) {
                    is Series -> linkAsset

                    is Movie -> linkAsset

                    is Clip -> linkAsset

                    is Episode -> {
                        // An episode link is saved as a favorite of its series, and both fields
                        // are required: an episode with seriesId "s1" but a null seriesTitle gets
                        // no favorite.
                        val seriesId = linkAsset.seriesId
                        val seriesTitle = linkAsset.seriesTitle
                        if (seriesId == null || seriesTitle == null) {
                            null
                        } else {
                            ParcelableFavoriteAsset(
                                id = seriesId,
                                title = seriesTitle,
                                type = FavoriteType.SERIES,
                            )
                        }
                    }

                    else -> null
                },
            isOnNewsPage = isNewsPage,
        )
    }

    /**
     * Tries the link kinds in a fixed order (movie, series, episode, clip, page, sport event,
     * channel) and returns the first that maps; a null link or a kind matching none of them gives
     * null.
     */
    private fun SinglePanel.singleLinkAsset(): Asset? {
        val linkAsset =
            link?.onSinglePanelMovieLink?.movie?.movie?.toMovieImpl()
                ?: link?.onSinglePanelSeriesLink?.series?.series?.toSeriesImpl()
                ?: link?.onSinglePanelEpisodeLink?.episode?.singlePanelEpisode?.episode?.toEpisode()
                ?: link?.onSinglePanelClipLink?.clip?.clip?.toClip()
                ?: link?.onSinglePanelPageLink?.page?.page?.let { page ->
                    PageImpl(
                        id = page.id,
                        type = page.type.toPageType(),
                        title = page.title,
                        images = page.images.pageImages.toPageImages(),
                    )
                }
                ?: link?.onSinglePanelSportEventLink?.sportEvent?.sportEvent?.toSportEventImpl()
                ?: link?.onSinglePanelChannelLink?.channel?.channel?.toChannel()

        return linkAsset
    }

    /**
     * Returns null when the panel has no link, or when the link is neither a known asset nor a URL
     * link; fetchPage then moves on to the remaining fragments.
     */
    private fun buildThemePanel(theme: ThemePanel): se.tv4.tv4play.domain.model.content.panel.ThemePanel? {
        val themeLink = theme.link ?: return null

        val linkAsset = themeLink.themeLinkAsset()
        // The upsell is resolved separately from the asset, so a link can carry an upsell only for
        // the kinds themeUpsell checks.
        val upsell = themeLink.themeUpsell()
        val linkUrls =
            themeLink.onThemePanelUrlsLink?.let { ThemePanelUrls(it.appUrl, it.webUrl) }

        // A URL-only link is kept: linkAsset may be null here as long as linkUrls is set, and the
        // reverse also holds.
        if (linkAsset == null && linkUrls == null) return null

        val images =
            ThemePanelImages(
                image16x9 = theme.images?.image16x9?.imageWithMeta?.toImageWithMeta(),
            )

        // A missing showMetadataForLink becomes false and missing bullets become an empty list;
        // the trailer mp4 is passed on as is.
        return se.tv4.tv4play.domain.model.content.panel.ThemePanel(
            id = theme.id,
            title = theme.title,
            subtitle = theme.subtitle,
            pitch = theme.pitch,
            images = images,
            hexColor = theme.hexColor,
            showLinkMetadata = theme.showMetadataForLink ?: false,
            linkAsset = linkAsset,
            linkText = theme.linkTextThemePanel,
            linkUrls = linkUrls,
            trailer = theme.trailers?.mp4,
            upsell = upsell,
            tierName = theme.tierName,
            disclaimer = theme.disclaimer,
            bullets = theme.bullets.orEmpty(),
            campaignLabelImage = theme.campaignDetails?.campaignLabelImage?.source,
        )
    }

    /**
     * Same order as singleLinkAsset, but there is no channel case, so a channel link yields no
     * asset here.
     */
    private fun ThemePanel.Link.themeLinkAsset(): Asset? =
        onThemePanelMovieLink?.movie?.movie?.toMovieImpl()
            ?: onThemePanelSeriesLink?.series?.series?.toSeriesImpl()
            ?: onThemePanelEpisodeLink?.episode?.episode?.toEpisode()
            ?: onThemePanelClipLink?.clip?.clip?.toClip()
            ?: onThemePanelPageLink?.page?.page?.let { page ->
                PageImpl(
                    id = page.id,
                    type = page.type.toPageType(),
                    title = page.title,
                    images = page.images.pageImages.toPageImages(),
                )
            }
            ?: onThemePanelSportEventLink?.sportEvent?.sportEvent?.toSportEventImpl()

    /**
     * Checks series, movie, episode and sport event links in that order and returns the first
     * non-null upsell; clip and page links never produce one.
     */
    private fun ThemePanel.Link.themeUpsell(): se.tv4.tv4play.domain.model.content.misc.Upsell? =
        onThemePanelSeriesLink?.series?.series?.upsell?.let { upsell ->
            createUpsell(upsell.tierName, upsell.tierId, upsell.labelText)
        }
            ?: onThemePanelMovieLink?.movie?.movie?.upsell?.let { upsell ->
                createUpsell(upsell.tierName, upsell.tierId, upsell.labelText)
            }
            ?: onThemePanelEpisodeLink?.episode?.episode?.upsell?.let { upsell ->
                createUpsell(upsell.tierName, upsell.tierId, upsell.labelText)
            }
            ?: onThemePanelSportEventLink?.sportEvent?.sportEvent?.upsell?.let { upsell ->
                createUpsell(upsell.tierName, upsell.tierId, upsell.labelText)
            }

    /**
     * Every channel item is mapped with map, not mapNotNull, so the panel keeps one channel per
     * returned item, in the same order.
     */
    private fun buildChannelPanel(channel: ChannelPanel): se.tv4.tv4play.domain.model.content.panel.ChannelPanel {
        val channels = channel.content.items.map { it.channel.channel.toChannel() }

        return se.tv4.tv4play.domain.model.content.panel.ChannelPanel(
            id = channel.id,
            title = channel.title,
            content =
                ChannelPanelContent(
                    items = channels,
                    pagination = channel.content.pageInfo.pageInfo.toPagination(),
                ),
            type =
                when (channel.type) {
                    // Unlike static page types in getPages, an unrecognised channel panel type
                    // does not throw but maps to UNKNOWN.
                    ChannelPanelType.SIMPLE -> se.tv4.tv4play.domain.model.content.panel.ChannelPanelType.SIMPLE
                    ChannelPanelType.EPG -> se.tv4.tv4play.domain.model.content.panel.ChannelPanelType.EPG
                    else -> se.tv4.tv4play.domain.model.content.panel.ChannelPanelType.UNKNOWN
                },
        )
    }
}
