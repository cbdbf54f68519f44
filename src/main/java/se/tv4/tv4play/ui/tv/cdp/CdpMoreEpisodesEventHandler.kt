/*
 * Handles values sent from CdpMoreEpisodesActivity, with the action code fixing the expected type.
 * Action 0 takes a view model State. It updates the loading overlay, shows a toast on error, or
 * shows the season and opens an episode that was waiting for it. Action 1 tracks impressions the
 * cache has not seen. Any other action takes a clicked episode list item, tracks it and either
 * opens the episode or shows an upsell dialog. The activity's pendingEpisodeId is shared with the
 * activity and is consumed here.
 */
package se.tv4.tv4play.ui.tv.cdp

import android.widget.Toast
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.tv.dialogs.UpsellDialogFragment
import se.tv4.tv4play.ui.tv.lists.episode.model.TV4EpisodeListItem

/**
 * Handlers of [CdpMoreEpisodesActivity]: action 0 renders a view model state,
 * action 1 tracks impressions and any other action handles a click on an episode list item.
 */
class CdpMoreEpisodesEventHandler(
    val activity: CdpMoreEpisodesActivity,
    val action: Int,
) : Function1<Any?, Unit> {
    override fun invoke(
        value: Any?,
    ) {
        when (action) {
            0 -> {
                // Throws ClassCastException if the value is not a State, null included.
                when (val state = value as CdpMoreEpisodesViewModel.State) {
                    is CdpMoreEpisodesViewModel.State.ShowError -> {
                        // A failure hides the loading overlay and shows a short toast. The episode
                        // list is left unchanged.
                        activity.hideLoading()
                        Toast.makeText(
                            activity,
                            R.string.error_message__loading_failure__more_episodes,
                            Toast.LENGTH_SHORT,
                        ).show()
                    }

                    is CdpMoreEpisodesViewModel.State.ShowLoading ->
                        activity.binding.loading.background.setVisible(
                            true,
                        )

                    is CdpMoreEpisodesViewModel.State.ShowContent -> {
                        activity.hideLoading()
                        // The season may be null here. The upcoming episode comes from the
                        // activity's launch arguments, not from the state.
                        activity.showSeason(
                            state.season,
                            activity.launchArgs.upcomingEpisode.value,
                        )
                        // The list's loading-more flag is cleared on every content update, whether
                        // or not a season arrived.
                        activity.binding.episodesList.setLoadingMoreData(
                            false,
                        )
                        val season = state.season
                        if (season != null) {
                            // Opens the episode that was waiting for the season to load.
                            val pendingEpisodeId = activity.pendingEpisodeId
                            if (pendingEpisodeId != null) {
                                // The pending id is cleared before the lookup. If this season has
                                // no episode with that id, the request is dropped and a later
                                // ShowContent does not retry it.
                                activity.pendingEpisodeId = null

                                // The first episode with a matching id is opened, and its own
                                // hasAccess value is passed on. This path makes no access check
                                // before opening.
                                season
                                    .content
                                    .items
                                    .firstOrNull { it.id == pendingEpisodeId }
                                    ?.let { episode ->
                                        activity.openEpisode(
                                            episode.id,
                                            episode.hasAccess,
                                        )
                                    }
                            }
                        }
                    }
                }
            }

            1 -> {
                // Same filtering as in CdpClipsStateHandler, except that trackingManager is used
                // directly rather than through .value.
                val impressions = value as List<*>
                activity.trackingManager.trackImpressionEvents(
                    activity.impressionCache.filterNewImpressions(impressions.filterIsInstance<ImpressionEvent>()),
                )
            }

            else -> {
                // Throws ClassCastException if the value is not a TV4EpisodeListItem. Item kinds
                // not listed below are ignored.
                when (val item = value as TV4EpisodeListItem) {
                    is TV4EpisodeListItem.EpisodeItem -> {
                        // The click is tracked before the access check, so it is recorded whether
                        // the episode plays or the upsell dialog opens.
                        activity.trackingManager.trackEvent(item.trackingData.toClickEvent())
                        val episode = item.episode
                        if (episode.hasAccess) {
                            activity.openEpisode(episode.id, episode.hasAccess)
                        } else {
                            // The tier name is null when the episode has no upsell data. That null
                            // goes to newInstance as is.
                            UpsellDialogFragment.newInstance(episode.upsell?.tierName)
                                .show(activity.supportFragmentManager, "UpsellDialogFragment")
                        }
                    }

                    is TV4EpisodeListItem.UpcomingEpisodeItem -> {
                        val upcomingEpisode = item.episode
                        // A click on a live upcoming episode does nothing. Any other upcoming
                        // episode shows the upsell dialog.
                        if (!upcomingEpisode.isLive) {
                            UpsellDialogFragment.newInstance(upcomingEpisode.upsell?.tierName)
                                .show(activity.supportFragmentManager, "UpsellDialogFragment")
                        }
                    }

                    is TV4EpisodeListItem.UpsellEpisodeItem ->
                        UpsellDialogFragment.newInstance(item.episode.upsell?.tierName)
                            .show(activity.supportFragmentManager, "UpsellDialogFragment")

                    is TV4EpisodeListItem.UpcomingUpsellEpisodeItem ->
                        UpsellDialogFragment.newInstance(item.episode.upsell?.tierName)
                            .show(activity.supportFragmentManager, "UpsellDialogFragment")

                    else -> Unit
                }
            }
        }
    }
}
