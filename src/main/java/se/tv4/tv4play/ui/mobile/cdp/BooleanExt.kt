package se.tv4.tv4play.ui.mobile.cdp

/**
 * [block]'s result when this is true, otherwise null.
 */
internal inline fun <T> Boolean.ifTrue(block: () -> T): T? = if (this) block() else null
