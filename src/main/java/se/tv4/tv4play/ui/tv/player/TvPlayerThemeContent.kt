/*
 * Wraps the TV player content in a Material 3 theme that uses the dark colour scheme and
 * typography built from the activity's resolved font family, so everything inside TvPlayerContent
 * reads these values.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.ui.createTypography

@Composable
internal fun TvPlayerThemeContent(activity: TvPlayerActivity, player: LocalPlayer, config: ClientConfig) {
    MaterialTheme(
        colorScheme = darkColorScheme(),
        typography = createTypography(activity.fontFamily)
    ) {
        TvPlayerContent(activity, player, config)
    }
}
