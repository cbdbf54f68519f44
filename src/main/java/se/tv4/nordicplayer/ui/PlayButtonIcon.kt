package se.tv4.nordicplayer.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

/** The play button's content: the icon of [iconRes]. */
@Composable
internal fun RowScope.PlayButtonIcon(iconRes: Int) {
    Image(painterResource(iconRes), null)
}
