package se.tv4.tv4play.ui.common.widgets.labels

import se.tv4.tv4play.ui.tv.cdp.ParcelableUpcomingEpisode

/**
 * Label of an episode still to air: its air time, the live flag and the upsell text; it has no
 * availability window yet.
 */
fun createUpcomingEpisodeLabelParams(episode: ParcelableUpcomingEpisode): TV4LabelParams =
    TV4LabelParams(
        isLiveContent = episode.isLive,
        airtime = episode.airtimeText.orEmpty(),
        announcement = "",
        reOccurring = "",
        playableFrom = null,
        playableUntil = null,
        liveEventEnd = null,
        daysLeftInService = null,
        upsellLabelText = episode.upsell?.labelText
    )
