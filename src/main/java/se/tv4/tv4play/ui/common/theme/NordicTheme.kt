/*
 * Wraps Compose content in a Material 3 theme that uses the default dark color scheme and sets
 * label text sizes by target platform. Only labelMedium and labelLarge are set, both in the medium
 * font family, and every other style keeps the Typography defaults.
 */
package se.tv4.tv4play.ui.common.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform

@Composable
fun NordicTheme(
    platform: TargetPlatform = TargetPlatform.PHONE,
    content: @Composable () -> Unit,
) {
    val colors = darkColorScheme()
    // TV gets the smallest labels at 9 and 12 sp, against 12 and 14 on phone and 14 and 16 on
    // tablet.
    val textStyle = when (platform) {
        TargetPlatform.PHONE -> Typography(
            labelMedium = TextStyle(fontFamily = fontFamily, fontSize = 12.sp),
            labelLarge = TextStyle(fontFamily = fontFamily, fontSize = 14.sp)
        )
        TargetPlatform.TABLET -> Typography(
            labelMedium = TextStyle(fontFamily = fontFamily, fontSize = 14.sp),
            labelLarge = TextStyle(fontFamily = fontFamily, fontSize = 16.sp)
        )
        TargetPlatform.TV -> Typography(
            labelMedium = TextStyle(fontFamily = fontFamily, fontSize = 9.sp),
            labelLarge = TextStyle(fontFamily = fontFamily, fontSize = 12.sp)
        )
    }

    MaterialTheme(colorScheme = colors, content = content, typography = textStyle)
}
