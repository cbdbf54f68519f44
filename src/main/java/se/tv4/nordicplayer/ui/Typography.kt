/*
 * Builds a Material 3 Typography in which every style set here uses the font family passed in,
 * with a size and weight chosen per role. Roles not passed to the Typography constructor keep the
 * library's defaults. bodySmall is the only style that fixes a color, white, so text in that style
 * carries white instead of taking its color from elsewhere.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.material3.Typography
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * New TextStyle objects are created on each call. Sizes step down from 35sp for headlineMedium to
 * 10sp for labelSmall. titleMedium and bodyLarge share 18sp and differ only in weight, Medium
 * against Normal. bodyMedium and labelMedium are identical at 14sp Normal.
 */
fun createTypography(fontFamily: FontFamily): Typography =
    Typography(
        headlineMedium =
        TextStyle(
            fontSize = 35.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = fontFamily,
        ),
        headlineSmall =
        TextStyle(
            fontSize = 27.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = fontFamily,
        ),
        titleLarge =
        TextStyle(
            fontSize = 24.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = fontFamily,
        ),
        titleMedium =
        TextStyle(
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = fontFamily,
        ),
        bodyLarge =
        TextStyle(
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = fontFamily,
        ),
        bodyMedium =
        TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = fontFamily,
        ),
        bodySmall =
        TextStyle(
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = fontFamily,
        ),
        labelLarge =
        TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = fontFamily,
        ),
        labelMedium =
        TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = fontFamily,
        ),
        labelSmall =
        TextStyle(
            fontSize = 10.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = fontFamily,
        ),
    )
