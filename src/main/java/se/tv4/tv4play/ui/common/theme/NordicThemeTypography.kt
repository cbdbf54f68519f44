/*
 * Builds font families from bundled font resources, and NordicTheme uses fontFamily at medium
 * weight.
 */
package se.tv4.tv4play.ui.common.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import fi.welnevik.R

val fontFamily = FontFamily(
    listOf(
        Font(R.font.font_medium, FontWeight.Medium),
    )
)

private val regularFontFamily = FontFamily(
    listOf(
        Font(R.font.font_regular, FontWeight.Normal),
    )
)
