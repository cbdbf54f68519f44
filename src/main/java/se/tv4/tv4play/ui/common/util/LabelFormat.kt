package se.tv4.tv4play.ui.common.util

import java.util.Locale

/**
 * A date or day name as a row label: the first letter upper-cased ("ma 12.3." gives "Ma 12.3.").
 */
fun String.formatLabel(): String = replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

