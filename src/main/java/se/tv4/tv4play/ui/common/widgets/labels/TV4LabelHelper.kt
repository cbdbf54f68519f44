/*
 * Builds TV4LabelParams for each content type so that bindLabel can choose a label. Each builder
 * turns the model's time values into Calendars and computes daysLeftInService as
 * DateTimeUtils.daysBetween from a supplied "now" to an end date. The clock is passed in as a
 * function, so the caller decides what "now" is. Panel builders dispatch on the linked asset, and
 * the program builder dispatches again to movie, series or sport event. Fields a type has no data
 * for are set to "" or null, which bindLabel treats as absent.
 */
package se.tv4.tv4play.ui.common.widgets.labels

import android.content.Context

import fi.welnevik.R

import java.util.Calendar

import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.channel.EpgItemType
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.domain.model.content.panel.ThemePanel
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.sports.model.CalendarSupplier
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.DeferredValue

/**
 * The EPG item running now supplies the start and end, used both as the playable range and as the
 * live end. With no item, all times are null, isLiveContent is false and airtime is "" if
 * formatTimeRange returns null. daysLeftInService is always null, so channels never get a
 * days-left label.
 */
fun createChannelLabelParams(channel: Channel, provideNowUtc: CalendarSupplier): TV4LabelParams {
    // The clock is read once, so every field comes from the same EPG item.
    val epgItem = channel.getEpgItemAt(provideNowUtc.invoke())
    val airTime = DateTimeUtils.formatTimeRange(epgItem?.start, epgItem?.end)
    val isLiveContent = epgItem?.type == EpgItemType.LIVE
    val liveEventEnd = epgItem?.end
    val playableFrom = epgItem?.start
    val playableUntil = epgItem?.end
    val upsellLabelText = channel.upsell?.labelText

    return TV4LabelParams(
        isLiveContent = isLiveContent,
        airtime = airTime ?: "",
        announcement = "",
        reOccurring = "",
        playableFrom = playableFrom,
        playableUntil = playableUntil,
        liveEventEnd = liveEventEnd,
        daysLeftInService = null,
        upsellLabelText = upsellLabelText
    )
}

/**
 * Clips have no airtime or announcement text and no live end. daysLeftInService is null when the
 * clip has no playableUntil.
 */
fun createClipLabelParams(clip: Clip, provideNowUtc: () -> Calendar): TV4LabelParams {
    // For clips, isLive is used as the live flag in the availability-window check.
    val isLiveContent = clip.isLive
    val playableFrom = clip.playableFrom?.calendar
    val playableUntil = clip.playableUntil?.calendar
    val daysLeftInService = clip.playableUntil?.let { DateTimeUtils.daysBetween(provideNowUtc(), it.calendar) }

    return TV4LabelParams(
        isLiveContent = isLiveContent,
        airtime = "",
        announcement = "",
        reOccurring = "",
        playableFrom = playableFrom,
        playableUntil = playableUntil,
        liveEventEnd = null,
        daysLeftInService = daysLeftInService
    )
}

/**
 * isTimeRestricted serves as the live flag and availableTo as the live end, while publishedAt
 * feeds both playableUntil and the days-left count.
 */
fun createMovieLabelParams(movie: Movie, provideNowUtc: () -> Calendar): TV4LabelParams {
    val isLiveContent = movie.isTimeRestricted
    val liveEventEnd = movie.availableTo?.calendar
    val airTime = movie.label?.airtime ?: ""
    val announcement = movie.label?.announcement ?: ""
    val reOccurring = movie.label?.recurringBroadcast ?: ""
    val daysLeftInService = movie.publishedAt?.let { DateTimeUtils.daysBetween(provideNowUtc(), it.calendar) }
    val playableFrom = movie.availableFrom?.calendar
    val playableUntil = movie.publishedAt?.calendar
    val upsellLabelText = movie.upsell?.labelText

    return TV4LabelParams(
        isLiveContent = isLiveContent,
        airtime = airTime,
        announcement = announcement,
        reOccurring = reOccurring,
        playableFrom = playableFrom,
        playableUntil = playableUntil,
        liveEventEnd = liveEventEnd,
        daysLeftInService = daysLeftInService,
        upsellLabelText = upsellLabelText
    )
}

/**
 * The only builder that sets shouldShowCombinedPlus, so a sport event with upsell text takes the
 * combined label branches in bindLabel.
 */
fun createSportEventLabelParams(sportEvent: SportEvent, provideNowUtc: () -> Calendar): TV4LabelParams {
    val isLiveContent = sportEvent.isTimeRestricted
    val playableFrom = sportEvent.availableFrom?.calendar
    val liveEventEnd = sportEvent.availableTo?.calendar
    val playableUntil = sportEvent.publishedAt?.calendar
    val daysLeftInService = sportEvent.publishedAt?.let { DateTimeUtils.daysBetween(provideNowUtc(), it.calendar) }
    val upsellLabelText = sportEvent.upsell?.labelText

    return TV4LabelParams(
        shouldShowCombinedPlus = true,
        isLiveContent = isLiveContent,
        airtime = "",
        announcement = "",
        reOccurring = "",
        playableFrom = playableFrom,
        playableUntil = playableUntil,
        liveEventEnd = liveEventEnd,
        daysLeftInService = daysLeftInService,
        upsellLabelText = upsellLabelText
    )
}

/**
 * With every time null, a series label can only come from upsell, airtime, announcement or
 * recurring text.
 */
fun createSeriesLabelParams(series: Series): TV4LabelParams {
    val airTime = series.label?.airtime ?: ""
    val announcement = series.label?.announcement ?: ""
    val reOccurring = series.label?.recurringBroadcast ?: ""
    val upsellLabelText = series.upsell?.labelText

    return TV4LabelParams(
        isLiveContent = false,
        airtime = airTime,
        announcement = announcement,
        reOccurring = reOccurring,
        playableFrom = null,
        playableUntil = null,
        liveEventEnd = null,
        daysLeftInService = null,
        upsellLabelText = upsellLabelText
    )
}

/**
 * Reads the real GMT clock; createEpisodeLabelParamsWithClock lets the caller supply "now"
 * instead.
 */
fun createEpisodeLabelParams(episode: Episode): TV4LabelParams =
    createEpisodeLabelParamsWithClock(episode) { DateTimeUtils.gmtCalendar() }

fun createEpisodeLabelParamsWithClock(
    episode: Episode,
    provideNowUtc: () -> Calendar
): TV4LabelParams {
    val isLiveContent = episode.isLiveContent
    val liveEventEnd = episode.liveEventEnd?.calendar
    val playableFrom = episode.playableFrom?.calendar
    val playableUntil = episode.playableUntil?.calendar
    val daysLeftInService = episode.playableUntil?.let { DateTimeUtils.daysBetween(provideNowUtc(), it.calendar) }
    val upsellLabelText = episode.upsell?.labelText

    return TV4LabelParams(
        isLiveContent = isLiveContent,
        airtime = "",
        announcement = "",
        reOccurring = "",
        playableFrom = playableFrom,
        playableUntil = playableUntil,
        liveEventEnd = liveEventEnd,
        daysLeftInService = daysLeftInService,
        upsellLabelText = upsellLabelText
    )
}

/**
 * Returns null for any other linked asset, and also when createProgramLabelParams gives null; the
 * nullable bindLabel overload then hides the label.
 */
fun createSinglePanelLabelParams(singlePanel: SinglePanel): TV4LabelParams? = when (val linkAsset = singlePanel.linkAsset) {
    is ProgramAsset -> createProgramLabelParams(linkAsset)
    is Episode -> createEpisodeLabelParams(linkAsset)
    is Clip -> createClipLabelParams(linkAsset) { DateTimeUtils.gmtCalendar() }
    else -> null
}

/**
 * A null or blank parent title falls back to the news string resource. Every other field is empty
 * or null, so bindLabel skips all earlier branches and reaches the news branch.
 */
fun createNewsClipLabelParams(clip: Clip, context: Context): TV4LabelParams {
    val title = clip.parentTitle?.ifBlank { null } ?: context.getString(R.string.news__title)
    return TV4LabelParams(
        isLiveContent = false,
        airtime = "",
        announcement = "",
        reOccurring = "",
        playableFrom = null,
        playableUntil = null,
        liveEventEnd = null,
        daysLeftInService = null,
        isNews = true,
        title = title
    )
}

/**
 * Unlike the single panel, this never returns null: when the linked asset gives no params, it
 * builds params carrying only the panel's own upsell text.
 */
fun createThemePanelLabelParams(themePanel: ThemePanel): TV4LabelParams? {
    val labelParams = when (val linkAsset = themePanel.linkAsset) {
        is ProgramAsset -> createProgramLabelParams(linkAsset)
        is Episode -> createEpisodeLabelParams(linkAsset)
        is Clip -> createClipLabelParams(linkAsset) { DateTimeUtils.gmtCalendar() }
        else -> null
    }

    return labelParams ?: TV4LabelParams(
        isLiveContent = false,
        airtime = "",
        announcement = "",
        reOccurring = "",
        playableFrom = null,
        playableUntil = null,
        liveEventEnd = null,
        daysLeftInService = null,
        upsellLabelText = themePanel.upsell?.labelText
    )
}

fun createProgramLabelParams(
    program: ProgramAsset
): TV4LabelParams? {
    // One lambda shared by the movie and sport builders; it reads the clock again on each call.
    val provideNowUtc = { DateTimeUtils.gmtCalendar() }
    return when (program) {
        is Movie -> createMovieLabelParams(program, provideNowUtc)
        is Series -> createSeriesLabelParams(program)
        is SportEvent -> createSportEventLabelParams(program, provideNowUtc)
        else -> null
    }
}

/** The label params with the clock given as a DeferredValue supplier of the current Calendar. */
fun createMovieLabelParams(movie: Movie, provideNowUtc: DeferredValue): TV4LabelParams =
    createMovieLabelParams(movie) { provideNowUtc() as Calendar }

/**
 * The DeferredValue result is cast to Calendar on every call, so any other type throws
 * ClassCastException.
 */
fun createSportEventLabelParams(sportEvent: SportEvent, provideNowUtc: DeferredValue): TV4LabelParams =
    createSportEventLabelParams(sportEvent) { provideNowUtc() as Calendar }
