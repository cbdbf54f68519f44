/*
 * Wraps a SportEventImpl so that it can serve as a detail-page asset. Nearly every member forwards
 * to the wrapped event. The rest fill the detail-page contract with fixed empty values: no season,
 * empty credits and no detail-page content. The viewer's progress percent and time-left text live
 * only on this wrapper and are not derived from the event.
 */
package se.tv4.tv4play.domain.model.content.sport

import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.domain.model.content.misc.Upsell
import se.tv4.tv4play.domain.model.content.movie.MovieCredits
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.program.ProgramAssetCdpContent
import se.tv4.tv4play.domain.model.content.program.ProgramAssetWithCdpContent
import se.tv4.tv4play.domain.model.content.program.ProgramCredits

/**
 * A sport event on its detail page: the event plus the viewer's progress. Sport events have no
 * detail page panels, credits or seasons.
 */
data class SportEventWithCdpContent(
    val sportEvent: SportEventImpl,
    val progressPercent: Int?,
    val progressTimeLeft: String?,
) : ProgramAssetWithCdpContent, SportEvent {
    override val id: String get() = sportEvent.id
    override val slug: String get() = sportEvent.slug
    override val title: String get() = sportEvent.title
    override val synopsis: Synopsis get() = sportEvent.synopsis
    override val images: SportEventImages get() = sportEvent.images
    override val league: String? get() = sportEvent.league
    override val arena: String? get() = sportEvent.arena
    override val round: String? get() = sportEvent.round
    override val sport: String? get() = sportEvent.sport
    override val isStudio: Boolean get() = sportEvent.isStudio
    /**
     * The detail page description is the event's editorial info.
     */
    override val description: String? get() = sportEvent.editorialInfo
    /**
     * Sport events belong to no season, so this is always null.
     */
    override val seasonId: String? get() = null
    /**
     * A new MovieCredits with empty actor and director lists is built on each read, so a sport
     * event shows no credits.
     */
    override val credits: ProgramCredits get() = MovieCredits(emptyList(), emptyList())
    /**
     * This follows the event's isLiveContent through SportEventImpl.isLive.
     */
    override val isLive: Boolean get() = sportEvent.isLive
    override val isGeoRestricted: Boolean get() = sportEvent.isGeoRestricted
    override val isDownloadable: Boolean get() = sportEvent.isDownloadable
    override val upsell: Upsell? get() = sportEvent.upsell
    /**
     * Holds at most one entry, the event's genre, and is empty when that genre is null.
     */
    override val genres: List<*> get() = listOfNotNull(sportEvent.genre)
    override val trailer: String? get() = sportEvent.trailer
    /**
     * There is never any detail-page content, so nothing from the asset's detail-page panels is
     * shown here.
     */
    override val cdpContent: ProgramAssetCdpContent? get() = null
    override val image: ImageWithMeta get() = sportEvent.image
    override val availableFrom: DateTime? get() = sportEvent.availableFrom
    override val availableTo: DateTime? get() = sportEvent.availableTo
    override val publishedAt: DateTime? get() = sportEvent.publishedAt
    override val isTimeRestricted: Boolean get() = sportEvent.isTimeRestricted
    override val parentalRating: ParentalRating? get() = sportEvent.parentalRating
    override val isFree: Boolean get() = sportEvent.isFree

    /**
     * Returns this unchanged, so a clips panel passed in is ignored, and sport event detail pages
     * never gain clips this way.
     */
    override fun withClipsPanel(panel: ClipsPanel): ProgramAssetWithCdpContent = this
}
