package se.tv4.tv4play.ui.tv.fallback

import se.tv4.tv4play.domain.model.content.fallback.FallbackPage

/**
 * What the fallback screen shows: the page (null until one has loaded) and whether the fallback
 * service message is gone, so the all-clear banner and close button are shown.
 */
data class FallbackPageState(
    val page: FallbackPage? = null,
    val showAllClear: Boolean = false
)
