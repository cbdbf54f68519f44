/*
 * Caps on panels per page, defaulting to ten, and on items.
 */
package se.tv4.tv4play.ui.common.page.models

data class ContentPageLimits(val panelLimit: Int = 10, val panelItemLimit: Int, val programItemLimit: Int)
