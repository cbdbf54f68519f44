package se.tv4.tv4play.ui.common.util

import java.util.Locale

/**
 * A date or day name as a row label: the first letter upper-cased ("ma 12.3." gives "Ma 12.3.").
 */
fun String.formatLabel(): String = replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

/** The same row-label form under the name the tableau date and sports adapters use. */
fun String.toDisplayText(): String = formatLabel()

/** [text] as display text, for callers that hand the text in. */
@JvmName("toDisplayTextOf")
fun toDisplayText(text: String): String = text.toDisplayText()

/** The same row-label form under the name the sports tableau cards use. */
fun String.formatForDisplay(): String = formatLabel()

/** The same first-letter-upper-case form for the texts of the content page episode rows. */
fun formatText(text: String): String = text.formatLabel()

/** The same form for the description lines of the TV episode rows. */
fun String.formatDescription(): String = formatLabel()

/** An available-from date as a detail page shows it, in the same form as a label. */
fun String.formatAvailableDate(): String = formatLabel()
