/*
 * Carries every input that bindLabel reads; the builder functions fill one per content type.
 */
package se.tv4.tv4play.ui.common.widgets.labels

import java.util.Calendar

/**
 * Empty strings and nulls mean "absent": bindLabel tests texts with isNotEmpty or isNullOrBlank
 * and times with null checks. The four flags and texts at the top, isNews, title and
 * upsellLabelText have defaults, so builders can leave them out.
 */
data class TV4LabelParams(
    val shouldShowCombinedPlus: Boolean = false,
    val isPollFeatureEnabled: Boolean = false,
    val programEliminationAnnouncement: String = "",
    val isLiveContent: Boolean = false,
    val airtime: String,
    val announcement: String,
    val reOccurring: String,
    val playableFrom: Calendar?,
    val playableUntil: Calendar?,
    val liveEventEnd: Calendar?,
    val daysLeftInService: Int?,
    val isNews: Boolean = false,
    val title: String = "",
    val upsellLabelText: String? = null
) {
    /** Params that give no label text: no airtime, announcement or times. */
    constructor() : this(
        airtime = "",
        announcement = "",
        reOccurring = "",
        playableFrom = null,
        playableUntil = null,
        liveEventEnd = null,
        daysLeftInService = null,
    )
}
