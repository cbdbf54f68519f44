/*
 * Fills a TV4FullDescriptionCard from several content models, each through one bindCard call. Each
 * function maps its model's fields onto the card's image URL, title or details title, details
 * text, label params and progress. Clips, episodes and sport events get their label params from
 * the shared label builders. Title cards and upcoming episodes build TV4LabelParams directly, with
 * only the fields they use filled. Labels that depend on time take a provideNowUtc supplier, so
 * the caller decides what "now" is.
 */
package se.tv4.tv4play.ui.common.widgets.cards

import java.util.Calendar
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.UpcomingEpisode
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.domain.model.content.sport.SportEventImpl
import se.tv4.tv4play.ui.common.widgets.labels.TV4LabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createClipLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createEpisodeLabelParamsWithClock
import se.tv4.tv4play.ui.common.widgets.labels.createNewsClipLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createSportEventLabelParams

/**
 * News clips get their label from the context-based news builder, and other clips from the
 * clock-based builder. The details text combines the parent title with playableFrom, and a missing
 * playableFrom passes a null calendar to the formatter.
 */
fun TV4FullDescriptionCard.bindClip(
    clip: Clip,
    showLabel: Boolean = true,
    showProgress: Boolean = false,
    showPublishDate: Boolean = true,
    showTitle: Boolean = true,
    showNew: Boolean = false,
    programTitle: String = "",
    showMoreAction: Boolean = false,
    provideNowUtc: () -> Calendar
) {
    // Only non-news clips read the time supplier. A news clip's label never calls provideNowUtc.
    val labelParams = if (clip.isNews) {
        createNewsClipLabelParams(clip, context)
    } else {
        createClipLabelParams(clip, provideNowUtc)
    }

    // When showProgress is set, progress is always 0 rather than a value taken from the clip.
    // Otherwise it is null.
    bindCard(
        imageUrl = clip.image16x9.url,
        showTitle = showTitle,
        title = clip.title,
        isNews = clip.isNews,
        showDetails = showPublishDate,
        cardDetailsText = ClipPublishFormatter.formatPublishDate(
            context,
            clip.parentTitle,
            clip.playableFrom?.calendar
        ),
        showProgramLabel = showLabel,
        labelParams = labelParams,
        showMoreButton = showMoreAction,
        progress = if (showProgress) 0 else null,
        programTitle = programTitle
    )
}

/**
 * Binds an episode with no title and no details text. The label is always requested, and progress
 * comes straight from episode.progressPercent.
 */
fun TV4FullDescriptionCard.bindEpisode(
    episode: Episode,
    provideNowUtc: () -> Calendar
) {
    val labelParams = createEpisodeLabelParamsWithClock(episode, provideNowUtc)
    bindCard(
        imageUrl = episode.image16x9.url,
        title = "",
        showDetails = false,
        showProgramLabel = true,
        labelParams = labelParams,
        progress = episode.progressPercent
    )
    // Of the binds here, only this one sets isEnabled, so it re-enables a card that was disabled
    // elsewhere.
    isEnabled = true
}

/**
 * The details text is the series title only when showSeriesTitle is true and the episode has one,
 * and "" otherwise. For example, showSeriesTitle false gives "" even if seriesTitle is set.
 */
fun TV4FullDescriptionCard.bindEpisodeDescription(
    episode: Episode,
    provideNowUtc: () -> Calendar,
    showProgress: Boolean,
    showSeriesTitle: Boolean
) {
    bindCard(
        imageUrl = episode.image16x9.url,
        showDetails = true,
        cardDetailsText = (if (showSeriesTitle) episode.seriesTitle else null) ?: "",
        detailsTitle = episode.title,
        showProgramLabel = true,
        labelParams = createEpisodeLabelParamsWithClock(episode, provideNowUtc),
        progress = if (showProgress) episode.progressPercent else null
    )
}

/** [bindTitleCard] in the order the continue-watching cards pass it: subtitle before image, label last. */
fun TV4FullDescriptionCard.bindTitleCard(
    title: String,
    subtitle: String?,
    image: Image?,
    progressPercent: Int?,
    label: String?,
    showProgressBar: Boolean
) = bindTitleCard(title, image, label, subtitle, progressPercent, showProgressBar)

/**
 * The announcement is the only label text used, and the label is shown only when it is non-empty.
 * For progress, showProgressBar true with a null progressPercent gives 0, true with 40 gives 40,
 * and false gives null whatever the percent.
 */
fun TV4FullDescriptionCard.bindTitleCard(
    title: String,
    image: Image?,
    announcement: String?,
    rawDescription: String?,
    progressPercent: Int?,
    showProgressBar: Boolean
) {
    bindCard(
        imageUrl = image?.url,
        showDetails = true,
        cardDetailsText = rawDescription ?: "",
        detailsTitle = title,
        showProgramLabel = !announcement.isNullOrEmpty(),
        labelParams = TV4LabelParams(
            isLiveContent = false,
            airtime = "",
            announcement = announcement ?: "",
            reOccurring = "",
            playableFrom = null,
            playableUntil = null,
            liveEventEnd = null,
            daysLeftInService = null
        ),
        // The more button shows when the card has a more action (the phone's continue-watching menu).
        showMoreButton = onCardMoreButtonClicked != null,
        progress = if (showProgressBar) progressPercent ?: 0 else null
    )
}

/**
 * Rebinds the card with only details text: a null image URL, no title and no label. An empty text
 * also turns the details off.
 */
fun TV4FullDescriptionCard.setCardDetails(cardDetailsText: String) {
    bindCard(
        imageUrl = null,
        showTitle = false,
        title = "",
        showDetails = cardDetailsText.isNotEmpty(),
        cardDetailsText = cardDetailsText,
        showProgramLabel = false
    )
}

fun TV4FullDescriptionCard.bindSportEvent(sportEvent: SportEvent, provideNowUtc: () -> Calendar) {
    // The main image is the channel logo. The event's own image, which may be null, goes to
    // liveImageUrl. Genre, league and images are carried by the gateway's SportEventImpl.
    val details = sportEvent as? SportEventImpl
    // With genre "A" and league "B" the text is "A • B". A genre without a league gives "A", and a
    // league without a genre gives "". A SportEvent that is not a SportEventImpl has no genre,
    // league or images, so it gets "" and null image URLs.
    val category = details?.genre
    val league = details?.league
    bindCard(
        imageUrl = details?.images?.logo?.url,
        detailsTitle = sportEvent.title,
        showDetails = true,
        cardDetailsText = if (category != null && league != null) {
            "${category} • ${league}"
        } else {
            category ?: ""
        },
        showProgramLabel = true,
        labelParams = createSportEventLabelParams(sportEvent, provideNowUtc),
        brandedLogoUrl = details?.images?.brandLogo?.url
    )
}

/**
 * showTitle controls both whether details show and whether detailsTitle is set. The air time goes
 * into playableFrom (null when unknown), and the upsell text is added only when an upsell is
 * present.
 */
fun TV4FullDescriptionCard.bindUpcomingEpisode(upcomingEpisode: UpcomingEpisode, showTitle: Boolean) {
    bindCard(
        imageUrl = upcomingEpisode.imageUrl,
        title = "",
        showDetails = showTitle,
        detailsTitle = if (showTitle) upcomingEpisode.title else null,
        showProgramLabel = true,
        labelParams = TV4LabelParams(
            isLiveContent = false,
            airtime = "",
            announcement = "",
            reOccurring = "",
            playableFrom = upcomingEpisode.airTime?.calendar,
            playableUntil = null,
            liveEventEnd = null,
            daysLeftInService = null,
            upsellLabelText = upcomingEpisode.upsell?.labelText
        ),
        progress = null
    )
}

/**
 * The clip bind in the form the TV my list calls it, with the card as argument. The card has no
 * TV4+ logo or encryption mark, so those two flags leave it unchanged; the time supplier gives the
 * current time as a Calendar.
 */
@JvmName("bindClipOnCard")
fun bindClip(
    cardView: TV4FullDescriptionCard,
    clip: Clip,
    showTv4PlusLogo: Boolean,
    isEncrypted: Boolean,
    timeStampSupplier: () -> Any?,
) = cardView.bindClip(clip = clip, provideNowUtc = { timeStampSupplier() as Calendar })
