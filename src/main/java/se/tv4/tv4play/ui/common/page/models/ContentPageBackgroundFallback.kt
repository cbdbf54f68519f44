package se.tv4.tv4play.ui.common.page.models

/**
 * Background colour of a page whose panels give none; with [forced] it is used even when they do.
 */
data class ContentPageBackgroundFallback(val color: Int, val forced: Boolean)
