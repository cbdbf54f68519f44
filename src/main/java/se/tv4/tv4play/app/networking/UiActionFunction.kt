/*
 * Runs one of many small UI and networking callbacks, chosen by a numeric action id and fed two
 * untyped arguments that were captured when the instance was built. A single invoke dispatches on
 * the id, casts both arguments to the types that branch expects, and then reaches into the fields
 * of the passed activity, fragment, view holder or view model. The branches cover building a
 * DNS-over-HTTPS resolver from remote config, end-screen and retry handling for the mobile and TV
 * players, and navigation from the content detail screens. They also cover click tracking on panel
 * view holders, impression wiring for list views, and retries of failed profile actions. The class
 * keeps no state of its own, so each call repeats the chosen branch's side effects.
 */
package se.tv4.tv4play.app.networking

import android.content.Intent

import androidx.core.content.ContextCompat

import fi.welnevik.R

import java.net.InetAddress
import java.net.UnknownHostException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

import se.tv4.nordicplayer.player.Player
import se.tv4.tv4play.api.clientgateway.impl.mappers.hasUpsellContent
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenNextContentRecommendation
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingContent
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.series.SeriesWithCdpContent
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.domain.model.notification.NotificationCenterMessage
import se.tv4.tv4play.ui.common.color.ColorEvent
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayerActivity
import se.tv4.tv4play.ui.common.sports.model.SportsTableauItem
import se.tv4.tv4play.ui.common.tracking.getVisibleImpressions
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.mobile.myaccount.notifications.NotificationCenterMessagesAdapter
import se.tv4.tv4play.ui.mobile.player.FullScreenPlayerFragment
import se.tv4.tv4play.ui.mobile.player.cliplayer.ClipPlayerFragment
import se.tv4.tv4play.ui.mobile.player.endscreen.ClipPlayerNextContentFragment
import se.tv4.tv4play.ui.mobile.player.endscreen.NextClipContent
import se.tv4.tv4play.ui.mobile.sports.adapters.SportsTableauAdapter
import se.tv4.tv4play.ui.tv.cdp.CdpActivity
import se.tv4.tv4play.ui.tv.cdp.CdpMoreEpisodesActivity
import se.tv4.tv4play.ui.tv.cdp.CdpSimilarTitlesActivity
import se.tv4.tv4play.ui.tv.cdp.ParcelableSeason
import se.tv4.tv4play.ui.tv.cdp.ParcelableUpcomingEpisode
import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.tv.contextmenu.movieContextMenuConfig
import se.tv4.tv4play.ui.tv.contextmenu.seriesContextMenuConfig
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4play.ui.tv.lists.multiple.TV4MultipleListAdapter
import se.tv4.tv4play.ui.tv.lists.multiple.ImpressionHierarchyListener
import se.tv4.tv4play.ui.tv.lists.multiple.ImpressionScrollListener
import se.tv4.tv4play.ui.tv.page.adapters.ChannelPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.ClipsPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.ContinueWatchingPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.EpisodesPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.MediaPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.SportEventsPanelAdapter
import se.tv4.tv4play.ui.tv.page.headers.ThemeModulePanelHeaderFragment
import se.tv4.tv4play.ui.tv.player.TvPlayerActivity
import se.tv4.tv4play.ui.tv.profile.ProfilesActivity
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel
import se.tv4.tv4play.ui.tv.profile.add.ProfileAddFragment
import se.tv4.tv4play.ui.tv.profile.edit.ProfileEditFragment
import se.tv4.tv4play.ui.tv.profile.select.ProfileSelectFragment
import se.tv4.tv4play.ui.tv.search.SearchFragment
import se.tv4.tv4play.ui.tv.sports.adapters.TvSportsTableauAdapter

import tracking.ClickEventTracker

import timber.log.Timber

/**
 * Runs one UI callback chosen by actionId. Each branch casts firstArg and secondArg to the types
 * it expects, so a mismatched pair throws ClassCastException. Any id above 0x1c falls through to
 * the TV sports tableau branch.
 */
class UiActionFunction(val actionId:Int, val firstArg:Any?, val secondArg:Any?):Function0<Any?> {
    /**
     * Returns what the chosen branch yields: the built DnsOverHttps resolver for 0x0, the Job from
     * launch for 0x4, 0x6 and 0x16, and Unit for every other id.
     */
    override fun invoke(): Any? {
       // Ids are matched exactly from 0x0 to 0x1c; every other value, negative ones included, runs
       // the else branch, so actionId -1 casts its arguments as a TV sports tableau holder and
       // item.
       when(actionId) {
            0x0 -> { 
            val client = firstArg as OkHttpClient
            val cache = secondArg as RemoteConfigCache
            // Queries go through the supplied client to the endpoint named in remote config;
            // toHttpUrl throws IllegalArgumentException when that string is not a valid http or
            // https URL, before any fallback IP is read.
            val builder = DnsOverHttps.Builder()
                .client(client)
                .url(cache.config.dohEndpoint.toHttpUrl())
            // Parsed fallback addresses are kept in config order; with three entries where the
            // second fails to parse, two addresses remain.
            val fallbackIps = ArrayList<InetAddress>()
            for (ip in cache.config.fallbackIps) {
                // Fallback IPs that cannot be parsed are skipped
                val address = try {
                    InetAddress.getByName(ip)
                } catch (e: UnknownHostException) {
                    Timber.w(e, "Failed to read fallback DNS lookup IP $ip")
                    null
                }
                if (address != null) {
                    fallbackIps.add(address)
                }
            }
            // An empty list is passed as null, so when no fallback IP is configured or none
            // parses, the resolver gets no bootstrap hosts. includeIPv6(true) asks for AAAA as
            // well as A records, and post(false) sends queries as GET requests.
            return builder
                .bootstrapDnsHosts(if (fallbackIps.isEmpty()) null else fallbackIps)
                .includeIPv6(true)
                .post(false)
                .build()
            }
            0x1 -> { 
            // The cast is unchecked: erasure means it only verifies that the object is a
            // Function2, so wrong parameter types would surface only inside the callback.
            @Suppress("UNCHECKED_CAST")
            val onPlayAssetTrailer = firstArg as Function2<Any?, Any?, Any?>
            val recommendedProgram = secondArg as RecommendedProgramAsset
            // The trailer URL goes first and the primary asset id second; this order must match
            // the parameters of the callback that was passed.
            onPlayAssetTrailer.invoke(recommendedProgram.trailerUrl, recommendedProgram.primaryAssetId)
            return Unit
            }
            0x2 -> { 
            val adapter = firstArg as NotificationCenterMessagesAdapter
            val message = secondArg as NotificationCenterMessage
            // When clickListener is null, the click is dropped and nothing else happens.
            adapter.clickListener?.invoke(message)
            return Unit
            }
            0x3 -> { 
            val fragment = firstArg as FullScreenPlayerFragment
            val recommendation = secondArg as EndScreenNextContentRecommendation
            // Only episode recommendations are handled; any other
            // EndScreenNextContentRecommendation subtype throws ClassCastException here. The
            // episode's id is played with the SEQUENCE auto-play type.
            fragment.playerViewModel.startPlayback(
                (recommendation as EndScreenEpisodeRecommendation).episode.id,
                autoPlayType = AutoPlayType.SEQUENCE
            )
            return Unit
            }
            0x4 -> { 
            // The error display's retry: the player view model retries in the given scope.
            val fragment = secondArg as FullScreenPlayerFragment
            // The returned Job belongs to the caller's scope, so cancelling that scope also
            // cancels the pending retry.
            return (firstArg as CoroutineScope).launch { fragment.playerViewModel.retry() }
            }
            0x5 -> { 
            val player = firstArg as Player
            val fragment = secondArg as ClipPlayerFragment
            // A local player is stopped directly. For remote playback the cast session is ended
            // instead, and nothing is stopped if no cast provider is held.
            if (!player.isRemote) {
                player.stop()
            } else {
                fragment.castProviderHolder.castProvider?.endSession()
            }
            val log = Timber.Forest
            log.d("showNextContentOrExit")
            // The selected panel's clip items decide the outcome: more than one clip leads to the
            // next-content screen, while a missing panel or a single clip finishes the hosting
            // activity.
            val clips = fragment.clipListViewModel.findSelectedPanel()?.content?.items
            if (clips != null && clips.size > 1) {
                log.d("showNextContentFragment")
                // binding!! throws NullPointerException when the fragment currently holds no view
                // binding.
                val toolbar = fragment.binding!!.toolbar
                toolbar.hide()
                // The panel is read again with the same at-least-two filter, so nextClips is
                // empty, and nothing is shown, if the panel no longer qualifies.
                val nextClips = fragment.clipListViewModel.findSelectedPanel()?.content?.items?.takeIf { it.size > 1 } ?: emptyList()
                if (nextClips.isNotEmpty()) {
                    val pushNextItems = fragment.playerViewModel.pushNextContent?.clips?.takeIf { it.isNotEmpty() }
                    // getOrNull yields null when the selected index lies outside the list, for
                    // example -1 or the list's size, which sends control to the plain panel path.
                    val currentClip = nextClips.getOrNull(fragment.clipListViewModel.getSelectedClipIndex())
                    if (pushNextItems != null && currentClip != null) {
                        // The current clip leads the list, followed by the push-next content
                        val nextClipViewModel = fragment.nextClipViewModel
                        val items = listOf(currentClip) + pushNextItems
                        // Example: current clip A with push-next clips B and C gives items [A, B,
                        // C] at index 0, so A is the starting item.
                        nextClipViewModel.nextClipContent.value = NextClipContent(0, items)
                    } else {
                        val nextClipViewModel = fragment.nextClipViewModel
                        val index = fragment.clipListViewModel.getSelectedClipIndex()
                        // Without push-next content the whole panel list is used at the selected
                        // position; for example, index 2 of five clips starts at the third clip.
                        nextClipViewModel.nextClipContent.value = NextClipContent(index, nextClips)
                    }
                    val nextContentFragment = ClipPlayerNextContentFragment()
                    val transaction = fragment.childFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    // replace swaps out whatever sits in next_content_container, so a repeated
                    // call leaves one next-content fragment under the tag rather than stacking
                    // them.
                    transaction.replace(R.id.next_content_container, nextContentFragment, "next_content_fragment_tag")
                    transaction.commit()
                }
            } else {
                // When the fragment is not attached to an activity, nothing is finished.
                fragment.activity?.finish()
            }
            return Unit
            }
            0x6 -> { 
            // The clip player's error retry: an empty launch in the given scope, as the fragment
            // itself starts it.
            secondArg as ClipPlayerFragment
            return (firstArg as CoroutineScope).launch {}
            }
            0x7 -> { 
            val holder = firstArg as SportsTableauAdapter.SportEventViewHolder
            val item = secondArg as SportsTableauItem.SportEventItem
            // The mobile tableau holder gets only the sport event wrapped inside the item, not the
            // item itself.
            holder.onSportEventClicked.invoke(item.sportEvent)
            return Unit
            }
            0x8 -> { 
            val activity = firstArg as CdpActivity
            val content = secondArg as SeriesWithCdpContent
            val seriesId = content.id
            // The ambience color of the current color event is used when there is one; with no
            // color event yet, the background color resource is used instead.
            val backgroundColor = activity.colorViewModel.colorEvent.value?.toAmbienceColor
            val title = content.title
            val seasons = content.allSeasons
            val intent = Intent(activity, CdpMoreEpisodesActivity::class.java)
            intent.putExtra("ARG_SERIES_ID", seriesId)
            intent.putExtra("ARG_TITLE", title)
            val upcomingEpisode = content.upcomingEpisode
            // Without an upcoming episode, null is stored under ARG_UPCOMING_EPISODE. A missing
            // air time leaves both the readable date and the calendar null, and the eighth
            // argument is true only when the upsell has no upsell content.
            val parcelableEpisode = if (upcomingEpisode != null) {
                val airDate = upcomingEpisode.airTime
                val upsell = upcomingEpisode.upsell
                ParcelableUpcomingEpisode(
                    upcomingEpisode.id,
                    upcomingEpisode.title,
                    // The upcoming episode belongs to this series, so the series title is its own.
                    title,
                    upcomingEpisode.seasonTitle,
                    upcomingEpisode.imageUrl,
                    airDate?.readableDate,
                    airDate?.calendar,
                    !upsell.hasUpsellContent(),
                    upsell,
                    // The upcoming episode carries no synopsis or channel name.
                    null,
                    null
                )
            } else {
                null
            }
            intent.putExtra("ARG_UPCOMING_EPISODE", parcelableEpisode)
            // Seasons are numbered by their order, from 1; the more-episodes screen finds a season by this number.
            val parcelableSeasons = seasons.mapIndexed { index, season -> ParcelableSeason(index + 1, season.id, season.title, season.numberOfEpisodes) }
            intent.putParcelableArrayListExtra("ARG_SEASONS", ArrayList(parcelableSeasons))
            intent.putExtra("ARG_BACKGROUND_COLOR", backgroundColor ?: ContextCompat.getColor(activity, R.color.background))
            // The screen is started through the activity's result launcher, so its result is
            // delivered back to CdpActivity; the null argument means no launch options.
            activity.moreEpisodesLauncher.launch(intent, null)
            return Unit
            }
            0x9 -> { 
            val activity = firstArg as CdpActivity
            val trailerUrl = secondArg as String
            // The intent is built with the application context but started from the activity
            // itself.
            val intent = TrailerPlayerActivity.createIntent(trailerUrl, activity.applicationContext, true, false)
            activity.startActivity(intent)
            return Unit
            }
            0xa -> { 
            val activity = firstArg as CdpMoreEpisodesActivity
            val season = secondArg as ParcelableSeason
            // The chosen number is stored on the activity before the view model is asked to load
            // that same season.
            activity.selectedSeasonNumber = season.seasonNumber
            activity.viewModel.loadSeason(season.seasonNumber)
            // The list's loading-more state is reset to false for the newly chosen season.
            activity.binding.episodesList.setLoadingMoreData(false)
            return Unit
            }
            0xb -> { 
            val activity = firstArg as CdpSimilarTitlesActivity
            val asset = secondArg as ProgramAsset
            val config: ContextMenuConfig
            // Movies and series each get their own menu config; any other ProgramAsset subtype
            // throws IllegalArgumentException before a menu is built.
            if (asset is Movie) {
                config = movieContextMenuConfig(asset)
            } else {
                if (asset !is Series) {
                    throw IllegalArgumentException("Invalid ProgramAsset class")
                }
                config = seriesContextMenuConfig(asset)
            }
            // The menu is given the panel source derived from the activity's page name, alongside
            // the config.
            val menuFragment = ContextMenuFragment.newInstance(config, PagePanelSource.fromPageName(activity.pageName()))
            if (!menuFragment.isAdded) {
                menuFragment.show(activity.supportFragmentManager, "ContextMenuFragment")
            }
            return Unit
            }
            0xc -> { 
            val view = firstArg as TV4BasicListView
            val adapter = secondArg as TV4MultipleListAdapter
            // Items already on screen are reported at once, because the listeners attached
            // afterwards only react to later scrolling and child changes.
            val impressions = view.getVisibleImpressions()
            adapter.impressionCallback(impressions)
            // Earlier scroll listeners are cleared first, so running this twice leaves one
            // ImpressionScrollListener and no duplicate reports; the hierarchy listener also
            // replaces any earlier one.
            view.clearOnScrollListeners()
            view.addOnScrollListener(ImpressionScrollListener(adapter))
            view.setOnHierarchyChangeListener(ImpressionHierarchyListener(view, adapter))
            return Unit
            }
            0xd -> { 
            // Standard channel holders here and virtual channel holders in the next id both pass
            // the channel to their onChannelAssetClicked callback.
            val holder = firstArg as ChannelPanelAdapter.ChannelStandardAssetViewHolder
            holder.onChannelAssetClicked.invoke(secondArg as Channel)
            return Unit
            }
            0xe -> { 
            val holder = firstArg as ChannelPanelAdapter.ChannelVirtualAssetViewHolder
            holder.onChannelAssetClicked.invoke(secondArg as Channel)
            return Unit
            }
            0xf -> { 
            val holder = firstArg as ClipsPanelAdapter.ClipViewHolder
            val clip = secondArg as Clip
            // The click is tracked before the holder's callback runs. Tracking is skipped when the
            // holder has no asset metadata, and the same event object is passed as both the second
            // and fourth argument of trackClick.
            val metaData = holder.assetMetaData
            if (metaData != null) {
                val event = metaData.toClickEvent()
                ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
            }
            holder.onClipClicked.invoke(clip)
            return Unit
            }
            0x10 -> { 
            val holder = firstArg as ContinueWatchingPanelAdapter.PlayableViewHolder
            val item = secondArg as ContinueWatchingContent.ContinueWatchingItem
            // Same order as for clips: an optional tracked click, then the callback, which
            // receives the continue-watching item itself.
            val metaData = holder.assetMetaData
            if (metaData != null) {
                val event = metaData.toClickEvent()
                ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
            }
            holder.onPlayableAssetClick.invoke(item)
            return Unit
            }
            0x11 -> { 
            val holder = firstArg as EpisodesPanelAdapter.EpisodeViewHolder
            val episode = secondArg as Episode
            // Same pattern, except that the tracker comes from the holder's tracker field rather
            // than trackingManager.
            val metaData = holder.assetMetaData
            if (metaData != null) {
                val event = metaData.toClickEvent()
                ClickEventTracker.trackClick(holder.tracker, event, "clickEvent", event)
            }
            holder.onEpisodeClicked.invoke(episode)
            return Unit
            }
            0x12 -> { 
            val holder = firstArg as MediaPanelAdapter.ProgramAssetViewHolder
            val asset = secondArg as ProgramAsset
            val metaData = holder.assetMetaData
            if (metaData != null) {
                val event = metaData.toClickEvent()
                ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
            }
            holder.onProgramAssetClicked.invoke(asset)
            return Unit
            }
            0x13 -> { 
            val holder = firstArg as SportEventsPanelAdapter.SportEventViewHolder
            val sportEvent = secondArg as SportEvent
            val metaData = holder.assetMetaData
            if (metaData != null) {
                val event = metaData.toClickEvent()
                ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
            }
            holder.onClicked.invoke(sportEvent)
            return Unit
            }
            0x14 -> { 
            val fragment = firstArg as ThemeModulePanelHeaderFragment
            val page = secondArg as Page
            // Only the page's id and type are forwarded; the page view model opens the content
            // page from them.
            fragment.pageViewModel.openContentPage(page.id, page.type)
            return Unit
            }
            0x15 -> { 
            val activity = firstArg as TvPlayerActivity
            val recommendation = secondArg as EndScreenNextContentRecommendation
            // TV counterpart of the mobile end-screen branch: only episode recommendations are
            // accepted, and they are played with the SEQUENCE auto-play type.
            activity.playerViewModel.startPlayback(
                (recommendation as EndScreenEpisodeRecommendation).episode.id,
                autoPlayType = AutoPlayType.SEQUENCE
            )
            return Unit
            }
            0x16 -> { 
            // The TV error display's retry: the player view model retries in the given scope.
            val activity = secondArg as TvPlayerActivity
            // TV counterpart of the mobile retry; the returned Job again lives in the caller's
            // scope.
            return (firstArg as CoroutineScope).launch { activity.playerViewModel.retry() }
            }
            0x17 -> { 
            val activity = firstArg as ProfilesActivity
            val state = secondArg as ProfilesViewModel.SelectProfileState
            // Only a FailedToOpenEditProfile state is accepted here, and any other
            // SelectProfileState throws ClassCastException; its stored profile is opened for
            // editing again.
            activity.profilesViewModel.openEditProfile((state as ProfilesViewModel.SelectProfileState.FailedToOpenEditProfile).userProfile)
            return Unit
            }
            0x18 -> { 
            val fragment = firstArg as ProfileAddFragment
            val state = secondArg as ProfilesViewModel.SelectProfileState
            val viewModel = fragment.profilesViewModel
            // Any state other than FailedToCreateProfile throws ClassCastException, so this retry
            // can only follow a failed creation.
            val failedState = state as ProfilesViewModel.SelectProfileState.FailedToCreateProfile
            val name = failedState.profileName
            val isKidsProfile = failedState.isProfileChild
            // Creation is retried with the name, birth year, avatar and kids flag from the failed attempt.
            viewModel.createProfile(name, failedState.profileBirthYear, failedState.profileAvatarUrl, isKidsProfile)
            return Unit
            }
            0x19 -> { 
            val fragment = firstArg as ProfileEditFragment
            val state = secondArg as ProfilesViewModel.SelectProfileState
            val viewModel = fragment.profilesViewModel
            // Any state other than FailedToUpdateProfile throws ClassCastException; the profile id
            // comes from the failed state, so the same profile is updated.
            val failedState = state as ProfilesViewModel.SelectProfileState.FailedToUpdateProfile
            val name = failedState.profileName
            val avatarUrl = failedState.profileAvatarUrl
            // The update is retried with every value stored in the failed state, including its
            // kids flag.
            viewModel.updateProfile(failedState.profileBirthYear, failedState.profileId, name, avatarUrl, failedState.isProfileChild)
            return Unit
            }
            0x1a -> { 
            val fragment = firstArg as ProfileSelectFragment
            val state = secondArg as ProfilesViewModel.SelectProfileState
            val viewModel = fragment.viewModel
            val failedState = state as ProfilesViewModel.SelectProfileState.FailedToSelectProfile
            val option = failedState.profileItem
            // The kids flag comes from the option's profile, not from the failed state.
            val isKidsProfile = option.profile.isChild
            // Selection is retried with the stored auto-select flag, and the kids flag is read from
            // the option's profile.
            viewModel.selectProfile(option, failedState.shouldAutomaticSelect, isKidsProfile)
            return Unit
            }
            0x1b -> { 
            val fragment = firstArg as SearchFragment
            // The cast picks the ProgramAsset overload of showContextMenu; the next id casts to
            // Clip and picks the clip overload instead.
            fragment.showContextMenu(secondArg as ProgramAsset)
            return Unit
            }
            0x1c -> { 
            val fragment = firstArg as SearchFragment
            fragment.showContextMenu(secondArg as Clip)
            return Unit
            }
            else -> { 
            // Reached by every id outside 0x0 to 0x1c. It mirrors 0x7 for the TV tableau adapter
            // and passes only the item's sport event.
            val holder = firstArg as TvSportsTableauAdapter.SportEventViewHolder
            val item = secondArg as SportsTableauItem.SportEventItem
            holder.onSportEventClicked.invoke(item.sportEvent)
            return Unit
            }
        }
    }
}
