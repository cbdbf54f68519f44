package se.tv4.tv4play.ui.common.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.c
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.b
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform

/**
 * Uses the phone sizes when no platform is given.
 */
@Composable
fun NordicTheme(
    platform: TargetPlatform = TargetPlatform.PHONE,
    content: @Composable () -> Unit,
) {
    val colors = c()
    // Only the two label styles differ per platform, and TV gets the smallest. Other Typography
    // styles keep their Material3 defaults.
    val textStyle = when (platform) {
        TargetPlatform.PHONE -> Typography(
            labelMedium = TextStyle(fontFamily = fontFamily, fontSize = 12.b()),
            labelLarge = TextStyle(fontFamily = fontFamily, fontSize = 14.b())
        )
        TargetPlatform.TABLET -> Typography(
            labelMedium = TextStyle(fontFamily = fontFamily, fontSize = 14.b()),
            labelLarge = TextStyle(fontFamily = fontFamily, fontSize = 16.b())
        )
        TargetPlatform.TV -> Typography(
            labelMedium = TextStyle(fontFamily = fontFamily, fontSize = 9.b()),
            labelLarge = TextStyle(fontFamily = fontFamily, fontSize = 12.b())
        )
    }

    MaterialTheme(colorScheme = colors, content = content, typography = textStyle)
}
