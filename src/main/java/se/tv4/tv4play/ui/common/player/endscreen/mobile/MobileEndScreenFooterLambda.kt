package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform

/**
 * Single Compose restart lambda for four end-screen footer composables. The selector picks which
 * one invoke calls, and payload holds the one argument that differs between them: a Modifier or
 * the close callback.
 */
class MobileEndScreenFooterLambda : Function2<Composer, Int, Unit> {
    /**
     * 0 draws RecommendationFooterRow, 1 UpcomingEpisodeRecommendationFooter and 2
     * RecommendationFooterContent; any other value draws UpcomingEpisodeRecommendation.
     */
    val selector: Int

    // The footer's modifier, or the close callback when the full recommendation is drawn (selector 3)
    val payload: Any
    val targetPlatform: TargetPlatform
    val imageWidth: Int
    val imageHeight: Int
    val paddingStart: Int
    val paddingEnd: Int
    val title: String?
    val subtitle: String?
    val upcomingEpisodeDescription: String
    val isLive: Boolean
    val onShowCreditsClick: Function0<Unit>
    val onOpenRecommendedTitles: Function1<String, Unit>
    /**
     * Captured once and reused on every invoke, so each restart passes the same flags.
     */
    val changedFlags: Int
    val defaultFlags: Int

    /**
     * Use only with selectors 0 to 2. Payload becomes a Modifier here, and any other selector
     * would reach the Function0 cast in invoke and throw ClassCastException.
     */
    constructor(
        modifier: Modifier,
        targetPlatform: TargetPlatform,
        imageWidth: Int,
        imageHeight: Int,
        paddingStart: Int,
        paddingEnd: Int,
        title: String?,
        subtitle: String?,
        upcomingEpisodeDescription: String,
        isLive: Boolean,
        onShowCreditsClick: Function0<Unit>,
        onOpenRecommendedTitles: Function1<String, Unit>,
        changedFlags: Int,
        defaultFlags: Int,
        selector: Int
    ) {
        this.selector = selector
        this.payload = modifier
        this.targetPlatform = targetPlatform
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        this.paddingStart = paddingStart
        this.paddingEnd = paddingEnd
        this.title = title
        this.subtitle = subtitle
        this.upcomingEpisodeDescription = upcomingEpisodeDescription
        this.isLive = isLive
        this.onShowCreditsClick = onShowCreditsClick
        this.onOpenRecommendedTitles = onOpenRecommendedTitles
        this.changedFlags = changedFlags
        this.defaultFlags = defaultFlags
    }

    /**
     * Fixes selector 3 so invoke takes the else branch, the only branch that reads payload as the
     * close callback.
     */
    constructor(
        targetPlatform: TargetPlatform,
        imageWidth: Int,
        imageHeight: Int,
        paddingStart: Int,
        paddingEnd: Int,
        title: String?,
        subtitle: String?,
        upcomingEpisodeDescription: String,
        isLive: Boolean,
        onShowCreditsClick: Function0<Unit>,
        onOpenRecommendedTitles: Function1<String, Unit>,
        onClose: Function0<Unit>,
        changedFlags: Int,
        defaultFlags: Int
    ) {
        this.selector = 3
        this.targetPlatform = targetPlatform
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        this.paddingStart = paddingStart
        this.paddingEnd = paddingEnd
        this.title = title
        this.subtitle = subtitle
        this.upcomingEpisodeDescription = upcomingEpisodeDescription
        this.isLive = isLive
        this.onShowCreditsClick = onShowCreditsClick
        this.onOpenRecommendedTitles = onOpenRecommendedTitles
        this.payload = onClose
        this.changedFlags = changedFlags
        this.defaultFlags = defaultFlags
    }

    constructor(
        targetPlatform: TargetPlatform,
        modifier: Modifier,
        imageWidth: Int,
        imageHeight: Int,
        paddingStart: Int,
        paddingEnd: Int,
        title: String?,
        subtitle: String?,
        upcomingEpisodeDescription: String,
        isLive: Boolean,
        onShowCreditsClick: Function0<Unit>,
        onOpenRecommendedTitles: Function1<String, Unit>,
        changedFlags: Int,
        defaultFlags: Int
    ) {
        this.selector = 2
        this.targetPlatform = targetPlatform
        this.payload = modifier
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        this.paddingStart = paddingStart
        this.paddingEnd = paddingEnd
        this.title = title
        this.subtitle = subtitle
        this.upcomingEpisodeDescription = upcomingEpisodeDescription
        this.isLive = isLive
        this.onShowCreditsClick = onShowCreditsClick
        this.onOpenRecommendedTitles = onOpenRecommendedTitles
        this.changedFlags = changedFlags
        this.defaultFlags = defaultFlags
    }

    /**
     * The changed argument is never read; the stored flags are used instead.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Branches 0 to 2 share one argument order and cast payload to Modifier; the else branch
        // passes composer and flags last and casts payload to Function0.
        when (selector) {
            // Bit 0 is set on the changed flags so the restarted call is forced rather than
            // skipped.
            0 -> RecommendationFooterRow(
                imageWidth, imageHeight, paddingStart, paddingEnd,
                updateChangedFlags(changedFlags or 1), updateChangedFlags(defaultFlags),
                composer, payload as Modifier, title, subtitle, upcomingEpisodeDescription, onShowCreditsClick,
                onOpenRecommendedTitles, targetPlatform, isLive)
            1 -> UpcomingEpisodeRecommendationFooter(
                imageWidth, imageHeight, paddingStart, paddingEnd,
                updateChangedFlags(changedFlags or 1), updateChangedFlags(defaultFlags),
                composer, payload as Modifier, title, subtitle, upcomingEpisodeDescription, onShowCreditsClick,
                onOpenRecommendedTitles, targetPlatform, isLive)
            2 -> RecommendationFooterContent(
                imageWidth, imageHeight, paddingStart, paddingEnd,
                updateChangedFlags(changedFlags or 1), updateChangedFlags(defaultFlags),
                composer, payload as Modifier, title, subtitle, upcomingEpisodeDescription, onShowCreditsClick,
                onOpenRecommendedTitles, targetPlatform, isLive)
            else -> UpcomingEpisodeRecommendation(
                targetPlatform, imageWidth, imageHeight, paddingStart, paddingEnd, title, subtitle,
                upcomingEpisodeDescription, isLive, onShowCreditsClick, onOpenRecommendedTitles,
                payload as Function0<Unit>, composer,
                updateChangedFlags(changedFlags or 1), updateChangedFlags(defaultFlags))
        }
    }
}
