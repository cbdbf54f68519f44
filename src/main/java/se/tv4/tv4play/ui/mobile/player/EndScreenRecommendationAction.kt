/*
 * Opens the recommended-titles list from the player's end screen, on either the mobile player
 * fragment or the TV player activity. The button value picks the host: 0 treats host as a
 * FullScreenPlayerFragment, and any other value treats it as a TvPlayerActivity. Both branches
 * log, send the same open-similar-titles tracking event and then navigate, so tracking happens
 * before navigation.
 */
package se.tv4.tv4play.ui.mobile.player

import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.services.tracking.events.EndScreenEvent
import se.tv4.tv4play.ui.tv.player.TvPlayerActivity
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import timber.log.Timber

/**
 * The object is itself the zero-argument click callback, so every value the click needs is
 * captured at construction.
 */
class EndScreenRecommendationAction(
    private val visible: Boolean,
    private val nextRecommendation: EndScreenEpisodeRecommendation,
    private val host: Any,
    private val id: String?,
    private val contentName: String?,
    private val pageName: String?,
    private val button: Int,
) : () -> Unit {
    override fun invoke() {
        when (button) {
            0 -> {
                // A host of any other type throws ClassCastException here, before anything is
                // logged or tracked.
                val fragment = host as FullScreenPlayerFragment
                Timber.d("do onOpenRecommendedTitles, visible: $visible id: ${nextRecommendation.episode.id}")
                // The event carries the id, the localized countdown title, the next episode's id
                // and the content name.
                fragment.trackingManager.trackEvent(
                    EndScreenEvent.EndScreenOpenSimilarTitlesEvent(
                        id,
                        fragment.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android),
                        nextRecommendation.episode.id,
                        contentName,
                    )
                )
                // The fragment receives the recommended titles unfiltered.
                fragment.navigateToRecommendedTitles(
                    contentName,
                    pageName,
                    id,
                    nextRecommendation.recommendedTitles,
                )
            }
            else -> {
                val activity = host as TvPlayerActivity
                Timber.d("do onOpenRecommendedTitles, visible: $visible id: ${nextRecommendation.episode.id}")
                activity.trackingManager.trackEvent(
                    EndScreenEvent.EndScreenOpenSimilarTitlesEvent(
                        id,
                        activity.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android),
                        nextRecommendation.episode.id,
                        contentName,
                    )
                )
                // Only ProgramAsset entries reach the activity, so it receives an empty list when
                // none of the recommended titles is a ProgramAsset.
                activity.openRecommendedTitles(
                    contentName,
                    pageName,
                    id,
                    nextRecommendation.recommendedTitles.filterIsInstance<ProgramAsset>(),
                )
            }
        }
    }
}
