package se.tv4.tv4play.ui.common.widgets.cards

import java.util.Calendar
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.UpcomingEpisode
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.ui.common.widgets.labels.TV4LabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createClipLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createEpisodeLabelParamsWithClock
import se.tv4.tv4play.ui.common.widgets.labels.createNewsClipLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createSportEventLabelParams

/**
 * Binds a clip. The subtitle is built from the channel name and playableFrom, which may be null.
 * The subtitle is shown only when showPublishDate is true.
 */
fun TV4FullDescriptionCard.bindClip(
    clip: Clip,
    showLabel: Boolean = true,
    showProgress: Boolean = false,
    showPublishDate: Boolean = true,
    showTitle: Boolean = true,
    showNew: Boolean = false,
    programTitle: String = "",
    provideNowUtc: () -> Calendar
) {
    // News clips build their label from the view context. All other clips build it from the
    // supplied clock, so their label can depend on the current UTC time.
    val labelParams = if (clip.isNews) {
        createNewsClipLabelParams(clip, context)
    } else {
        createClipLabelParams(clip, provideNowUtc)
    }

    // Progress is fixed at 0, so when showProgress is true the bar is shown empty for clips.
    bindCard(
        imageUrl = clip.image16x9.url,
        showTitle = showTitle,
        title = clip.title,
        isNewsClip = clip.isNews,
        showSubtitle = showPublishDate,
        subtitle = ClipPublishFormatter.formatPublishDate(
            context,
            clip.video.channel.name,
            clip.playableFrom?.calendar
        ),
        showLabel = showLabel,
        labelParams = labelParams,
        showProgressBar = showProgress,
        progressPercentage = 0,
        showNew = showNew,
        programTitle = programTitle
    )
}

fun TV4FullDescriptionCard.bindEpisode(
    episode: Episode,
    provideNowUtc: () -> Calendar
) {
    val labelParams = createEpisodeLabelParamsWithClock(episode, provideNowUtc)
    bindCard(
        imageUrl = episode.image16x9.url,
        title = "",
        showSubtitle = false,
        showLabel = true,
        labelParams = labelParams,
        progressPercentage = episode.progressPercent
    )
    // Set after binding, so a card bound by this method always ends up enabled.
    isEnabled = true
}

fun TV4FullDescriptionCard.bindEpisodeDescription(
    episode: Episode,
    provideNowUtc: () -> Calendar,
    showProgress: Boolean,
    showSeriesTitle: Boolean
) {
    // The subtitle is the series title only when showSeriesTitle is true. Otherwise, or when
    // seriesTitle is null, it is an empty string.
    bindCard(
        imageUrl = episode.image16x9.url,
        showSubtitle = true,
        subtitle = (if (showSeriesTitle) episode.seriesTitle else null) ?: "",
        cardTitle = episode.title,
        showLabel = true,
        labelParams = createEpisodeLabelParamsWithClock(episode, provideNowUtc),
        showProgressBar = showProgress,
        progressPercentage = episode.progressPercent
    )
}

fun TV4FullDescriptionCard.bindTitleCard(
    title: String,
    image: Image?,
    announcement: String?,
    rawDescription: String?,
    progressPercent: Int?,
    showProgressBar: Boolean
) {
    // The label is shown only for a non-empty announcement, which fills the top label. A null
    // description becomes "" and a null progress becomes 0.
    bindCard(
        imageUrl = image?.url,
        showSubtitle = true,
        subtitle = rawDescription ?: "",
        cardTitle = title,
        showLabel = !announcement.isNullOrEmpty(),
        labelParams = TV4LabelParams(
            isLive = false,
            labelText = "",
            topLabelText = announcement ?: "",
            rightSubLabelText = "",
            subLabelText = null,
            leftSubLabelText = null,
            sponsorText = null,
            sponsorLogoUrl = null,
            isSponsored = false,
            accessibilityText = null
        ),
        progressPercentage = progressPercent ?: 0,
        showProgressBar = showProgressBar
    )
}

fun TV4FullDescriptionCard.setCardDetails(cardDetailsText: String) {
    // Clears the image and title and hides the label. The subtitle is shown only when
    // cardDetailsText is not empty.
    bindCard(
        imageUrl = null,
        showTitle = false,
        title = "",
        showSubtitle = cardDetailsText.isNotEmpty(),
        subtitle = cardDetailsText,
        showLabel = false
    )
}

fun TV4FullDescriptionCard.bindSportEvent(sportEvent: SportEvent, provideNowUtc: () -> Calendar) {
    // The main image is the channel logo. The event's own image, which may be null, goes to
    // liveImageUrl.
    bindCard(
        imageUrl = sportEvent.details.channel.logoUrl,
        cardTitle = sportEvent.title,
        showSubtitle = true,
        subtitle = if (sportEvent.category != null && sportEvent.league != null) {
            "${sportEvent.category} • ${sportEvent.league}"
        } else {
            // Both parts join as "A • B" for category "A" and league "B". A league with no
            // category gives an empty subtitle, not the league alone.
            sportEvent.category ?: ""
        },
        showLabel = true,
        labelParams = createSportEventLabelParams(sportEvent, provideNowUtc),
        showProgressBar = false,
        liveImageUrl = sportEvent.details.image?.url
    )
}

fun TV4FullDescriptionCard.bindUpcomingEpisode(upcomingEpisode: UpcomingEpisode, showTitle: Boolean) {
    // showTitle drives both subtitle visibility and cardTitle, which is null when it is false. The
    // airtime, if any, goes into the sub label as a Calendar.
    bindCard(
        imageUrl = upcomingEpisode.imageUrl,
        title = "",
        showSubtitle = showTitle,
        cardTitle = if (showTitle) upcomingEpisode.title else null,
        showLabel = true,
        labelParams = TV4LabelParams(
            isLive = false,
            labelText = "",
            topLabelText = "",
            rightSubLabelText = "",
            subLabelText = upcomingEpisode.airtime?.calendar,
            leftSubLabelText = null,
            sponsorText = null,
            sponsorLogoUrl = null,
            isSponsored = false,
            accessibilityText = null,
            bottomLabelText = upcomingEpisode.upsell?.labelText
        ),
        progressPercentage = null
    )
}
