/*
 * Chooses one look for a TV4Label from TV4LabelParams by walking an ordered if-else chain: the
 * first branch that matches sets the text, text colour and background tint, or hands off to a show
 * helper, and the label is hidden when no branch matches. Upsell text comes first, then poll
 * announcements, then time-based states (live, countdown, upcoming airtime), then announcement,
 * recurring text, a future start date, days left and news. Each time check reads the clock again
 * from DateTimeUtils.gmtCalendar(), so binding the same params later can give a different label.
 * The nullable overload hides the label when there are no params.
 */
package se.tv4.tv4play.ui.common.widgets.labels

import android.view.View

import androidx.core.content.ContextCompat

import fi.welnevik.R

import java.util.concurrent.TimeUnit

import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.util.tint
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide

/**
 * The order of the branches is their priority: moving one changes which label wins when several
 * fields are set. Copying the fields into locals lets the compiler smart-cast playableFrom and
 * daysLeftInService after their null checks.
 */
fun TV4Label.bindLabel(labelParams: TV4LabelParams) {
    val upsellLabelText = labelParams.upsellLabelText
    val playableFrom = labelParams.playableFrom
    val liveEventEnd = labelParams.liveEventEnd
    val isLiveContent = labelParams.isLiveContent
    val shouldShowCombinedPlus = labelParams.shouldShowCombinedPlus
    val airtime = labelParams.airtime
    val isPollFeatureEnabled = labelParams.isPollFeatureEnabled
    val programEliminationAnnouncement = labelParams.programEliminationAnnouncement
    val announcement = labelParams.announcement
    val reOccurring = labelParams.reOccurring
    val daysLeftInService = labelParams.daysLeftInService
    val isNews = labelParams.isNews
    val title = labelParams.title
    // With upsell text, combined plus and a time inside the availability window, the combined live
    // label uses the fixed upsell string resource, not upsellLabelText itself.
    if (!upsellLabelText.isNullOrBlank() && shouldShowCombinedPlus && PlayableAsset.isWithinAvailabilityWindow(isLiveContent, playableFrom, liveEventEnd) { DateTimeUtils.gmtCalendar() }) {
        showCombinedLive(context.getString(R.string.labels__upsell))
    } else if (!upsellLabelText.isNullOrBlank() && shouldShowCombinedPlus) {
        // Outside the window, the combined label gets the airtime, the upsell text and the start
        // time.
        showCombinedLabel(airtime, upsellLabelText, playableFrom)
    } else if (!upsellLabelText.isNullOrBlank()) {
        // Without combined plus, any non-blank upsell text wins over every branch below.
        showSpecial(upsellLabelText)
    } else if (isPollFeatureEnabled && programEliminationAnnouncement.isNotEmpty() && isLiveContent) {
        showVoting(programEliminationAnnouncement)
    } else if (isPollFeatureEnabled && programEliminationAnnouncement.isNotEmpty()) {
        // updateBackground runs first so that tint acts on the background the label has after that
        // call.
        updateBackground()
        tint(binding.label.background, resources.getColor(R.color.red))
        binding.label.setTextColor(ContextCompat.getColor(context, R.color.white))
        binding.label.setTextOrHide(programEliminationAnnouncement)
        binding.label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ellipse_54, 0, 0, 0)
        visibility = View.VISIBLE
    } else if (PlayableAsset.isWithinAvailabilityWindow(isLiveContent, playableFrom, liveEventEnd) { DateTimeUtils.gmtCalendar() } && playableFrom != null) {
        showLive()
    } else if (playableFrom != null && (playableFrom.timeInMillis - DateTimeUtils.gmtCalendar().timeInMillis) in 1L..TimeUnit.MINUTES.toMillis(5L)) {
        // Starts within the next five minutes
        showLiveCountdown(playableFrom, DateTimeUtils.gmtCalendar())
    } else if ((playableFrom == null || playableFrom.after(DateTimeUtils.gmtCalendar())) && airtime.isNotEmpty()) {
        // Reached for content with no start or a future start when airtime text exists: white
        // background with black text.
        updateBackground()
        tint(binding.label.background, resources.getColor(R.color.white))
        binding.label.setTextColor(ContextCompat.getColor(context, R.color.black))
        binding.label.setTextOrHide(airtime)
        visibility = View.VISIBLE
    } else if (announcement.isNotEmpty()) {
        // Announcement and recurring text only show when none of the time branches above matched.
        updateBackground()
        tint(binding.label.background, resources.getColor(R.color.red))
        binding.label.setTextColor(ContextCompat.getColor(context, R.color.white))
        binding.label.setTextOrHide(announcement)
        visibility = View.VISIBLE
    } else if (reOccurring.isNotEmpty()) {
        updateBackground()
        tint(binding.label.background, resources.getColor(R.color.red_light))
        binding.label.setTextColor(ContextCompat.getColor(context, R.color.white))
        binding.label.setTextOrHide(reOccurring)
        visibility = View.VISIBLE
    } else if (playableFrom != null && playableFrom.after(DateTimeUtils.gmtCalendar())) {
        // A future start reaches this branch only when airtime is empty, so the date is formatted
        // from playableFrom instead.
        updateBackground()
        tint(binding.label.background, resources.getColor(R.color.white))
        binding.label.setTextColor(ContextCompat.getColor(context, R.color.black))
        binding.label.setTextOrHide(TV4LabelTextUtils.formatAirtime(context, playableFrom.time))
        visibility = View.VISIBLE
    } else if (daysLeftInService != null && daysLeftInService <= 8) {
        // Any count up to 8 matches, including negative counts, which use the plural string.
        updateBackground()
        tint(binding.label.background, resources.getColor(R.color.state_attention))
        binding.label.setTextColor(ContextCompat.getColor(context, R.color.black))
        // 0 gives the last-day text, 1 the single-day text, and any other count the plural text
        // with the number filled in; for example, 5 gives the days-left string with 5.
        val daysLeftRes = when (daysLeftInService) {
            0 -> R.string.labels__last_day
            1 -> R.string.labels__1_day_left
            else -> R.string.labels__days_left
        }
        binding.label.setTextOrHide(resources.getString(daysLeftRes, daysLeftInService))
        visibility = View.VISIBLE
    } else if (isNews) {
        // News uses the title, which createNewsClipLabelParams fills from the parent title or a
        // default.
        updateBackground()
        tint(binding.label.background, resources.getColor(R.color.red))
        binding.label.setTextColor(ContextCompat.getColor(context, R.color.white))
        binding.label.setTextOrHide(title)
        visibility = View.VISIBLE
    } else {
        hide()
    }
}

/** Binds the params when there are any; without params the label is hidden. */
@JvmName("bindLabelOrHide")
fun TV4Label.bindLabel(labelParams: TV4LabelParams?) {
    if (labelParams != null) bindLabel(labelParams) else hide()
}
