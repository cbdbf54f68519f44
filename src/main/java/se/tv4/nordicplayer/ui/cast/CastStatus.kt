/*
 * Draws an overlay that reports cast connection state over the player. The first overload collects
 * the connection state and connected device from a CastProvider as lifecycle-aware state and
 * passes them to the second overload. The second overload maps the state to a spinner, a "playing
 * on" message, or no output, and draws the result on a dimmed scrim. The previews render the
 * stateless overload for three of the states.
 */
package se.tv4.nordicplayer.ui.cast

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fi.welnevik.R
import se.tv4.nordicplayer.player.cast.CastConnectionState
import se.tv4.nordicplayer.player.cast.CastProvider
import se.tv4.nordicplayer.ui.createTypography
import se.tv4.nordicplayer.util.modifyIf

@Composable
fun PlayerCastConnectionStatusDisplay(
  castProvider: CastProvider,
  fontFamily: FontFamily,
  modifier: Modifier = Modifier,
  bottomPadding: Float = 0F,
) {
  // Collection pauses while the lifecycle is below STARTED, and each new value recomposes this
  // function.
  val connectionState by castProvider.connectionState.collectAsStateWithLifecycle()
  // Only the device's name is used; with no device the name is null.
  val connectedDevice by castProvider.connectedDevice.collectAsStateWithLifecycle()
  // The parameter order differs between the overloads, so named arguments keep the call correct.
  PlayerCastConnectionStatusDisplay(
    castConnectionState = connectionState,
    deviceName = connectedDevice?.device?.name,
    fontFamily = fontFamily,
    bottomPadding = bottomPadding,
    modifier = modifier,
  )
}

@Composable
fun PlayerCastConnectionStatusDisplay(
  castConnectionState: CastConnectionState,
  deviceName: String?,
  fontFamily: FontFamily,
  typography: Typography = createTypography(fontFamily),
  bottomPadding: Float = 0f,
  modifier: Modifier = Modifier,
) {
  // A null text shows a progress indicator; other states show nothing at all
  val text = when (castConnectionState) {
    // Both transitional states map to null, so they share the same spinner.
    CastConnectionState.CONNECTING, CastConnectionState.DISCONNECTING -> null
    // A missing device name is passed as an empty format argument, so the message still renders
    // without a name.
    CastConnectionState.CONNECTED -> stringResource(
      R.string.chromecast__playing,
      deviceName.orEmpty(),
    )

    else -> return
  }

  // Scopes a dark color scheme and the caller's typography to the overlay; the titleLarge style
  // below is read from this typography.
  MaterialTheme(colorScheme = darkColorScheme(), typography = typography) {
    // The 40% black scrim covers the whole modifier area, and bottomPadding is read as dp, so 16f
    // lifts the centred content by 16.dp.
    Column(
      modifier
        .background(
          Color.Black.copy(alpha = 0.4f),
          RectangleShape,
        )
        .padding(bottom = bottomPadding.dp),
      verticalArrangement = Arrangement.Center,
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Box(
        Modifier
          .modifyIf(text != null) {
            // The Int overload of RoundedCornerShape takes a percentage, so the corners are 10% of
            // the shorter side.
            background(Color.Black, RoundedCornerShape(10))
          }
      ) {
        if (text == null) {
          CircularProgressIndicator(
            modifier = Modifier.size(64.dp),
            color = colorResource(R.color.red_dark),
            strokeWidth = 6.dp
          )
        } else {
          Text(
            text = text, modifier = Modifier.padding(24.dp),
            style = MaterialTheme.typography.titleLarge
          )
        }
      }
    }
  }
}


@Preview
@Composable
fun PreviewCastConnectionDisplayConnected() {
  Box(Modifier.size(400.dp).height(200.dp)) {
    PlayerCastConnectionStatusDisplay(
      castConnectionState = CastConnectionState.CONNECTED,
      deviceName = "TestDevice",
      fontFamily = FontFamily.Default,
      modifier = Modifier.fillMaxWidth(),
    )
  }
}

@Preview
@Composable
fun PreviewCastConnectionDisplayConnecting() {
  // No device name is given because the connecting state never shows one.
  PlayerCastConnectionStatusDisplay(
    castConnectionState = CastConnectionState.CONNECTING,
    deviceName = null,
    fontFamily = FontFamily.Default,
  )
}


@Preview
@Composable
fun PreviewCastConnectionDisplayDisconnecting() {
  // The name is ignored here, because disconnecting shows the spinner rather than text.
  PlayerCastConnectionStatusDisplay(
    castConnectionState = CastConnectionState.DISCONNECTING,
    deviceName = "TestDevice",
    fontFamily = FontFamily.Default,
  )
}
