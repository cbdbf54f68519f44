/*
 * Shows an icon button that asks the caller to flip screen orientation, reading the current
 * orientation from the configuration and passing its opposite to onRotate.
 */
package se.tv4.nordicplayer.ui

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource

import se.tv4.nordicplayer.R

@Composable
internal fun RotateScreenButtonToggle(
    onRotate: (rotate: Boolean) -> Unit,
) {
    // Anything other than landscape, including portrait, counts as not rotated, so tapping then
    // reports true.
    val rotated = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    val icon = R.drawable.ic_rotate_device
    TextButton(
        onClick = { onRotate(!rotated) },
    ) {
        Image(painter = painterResource(icon), contentDescription = null)
    }
}
