package se.tv4.tv4play.ui.mobile.cdp.viewmodel

import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.program.ProgramAssetWithCdpContent
import se.tv4.tv4play.domain.model.content.series.SeriesWithCdpContent
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem

/**
 * Builds the list of [CdpPageTab] for this content.
 *
 * Tabs are included only when they actually have content to show:
 *
 *  - [CdpPageTab.Episodes] – series only, shown when the series is live and a season has episodes
 *    or there is an upcoming episode.
 *  - [CdpPageTab.Voting] – shown when [ProgramAssetWithCdpContent.isGeoRestricted] and [votingOpenForViewer] are both set.
 *  - [CdpPageTab.Clips] – shown only when clip sections are present.
 *  - [CdpPageTab.Details] – always present.
 *  - [CdpPageTab.SimilarTitles] – shown only when there are related titles.
 */
fun ProgramAssetWithCdpContent.buildTabs(
    votingOpenForViewer: Boolean
): List<CdpPageTab> = listOfNotNull(
    CdpPageTab.Episodes.takeIf {
        // The series check comes first so the smart cast makes isLive, allSeasons and
        // upcomingEpisode reachable. Details is the only unconditional tab, so the result is never
        // empty.
        this is SeriesWithCdpContent && isLive &&
                (allSeasons.any { it.numberOfEpisodes > 0 } || upcomingEpisode != null)
    },
    CdpPageTab.Voting.takeIf { isGeoRestricted && votingOpenForViewer },
    cdpContent?.let { cdp ->
        CdpPageTab.Clips.takeIf { cdp.hasPanels && cdp.clipsPanels.flatMap { it.content.items }.isNotEmpty() }
    },
    CdpPageTab.Details,
    CdpPageTab.SimilarTitles.takeIf { !cdpContent?.recommendations.isNullOrEmpty() }
)

/**
 * Builds the list of [CdpPageItem.DetailsItem] for the Details tab.
 */
fun buildDetailsItems(content: ProgramAssetWithCdpContent): List<CdpPageItem.DetailsItem> {
    // Null credits give null text, but an empty directors list gives "".
    val directing = content.credits?.directors?.joinToString(", ")
    val participants = content.credits?.actors?.joinToString(", ")
    // For example, ["Drama", "Crime"] becomes "Drama, Crime". No genres gives "".
    val genres = content.genres.joinToString(", ")
    // The synopsis item has no label resource.
    return listOfNotNull(
        CdpPageItem.DetailsItem(
            content.synopsis.text, null
        ),
        CdpPageItem.DetailsItem(directing, R.string.program_details__directing),
        CdpPageItem.DetailsItem(participants, R.string.program_details__participators),
        CdpPageItem.DetailsItem(genres, R.string.program_details__genre),
    )
}
