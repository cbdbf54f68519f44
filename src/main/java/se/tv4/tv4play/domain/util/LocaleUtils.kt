/*
 * Supplies one shared locale, Locale.UK, for date formatting and calendars.
 */
package se.tv4.tv4play.domain.util

import java.util.Locale

object LocaleUtils {
    private val localeLazy by lazy { Locale.UK }

    val locale get() = localeLazy
}
