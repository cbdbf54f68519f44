/*
 * Builds a dark-themed alert dialog in the given font family. Cancelling or dismissing the dialog
 * calls onCancel, and confirming calls onLogout. The body shows a description followed by one text
 * line per streaming location.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import fi.welnevik.R
import se.tv4.nordicplayer.video.StreamingLocation

/**
 * Shown when the playback API refuses a stream because the account's stream limit is reached. Lists
 * where the account is streaming now; the user can log out on all devices or go back.
 */
@Composable
fun StreamLimitExceededDialog(
    uiType: UiType,
    fontFamily: FontFamily,
    streamingLocations: List<StreamingLocation>,
    onCancel: () -> Unit,
    onStartPage: () -> Unit,
    onLogin: () -> Unit,
    onLogout: () -> Unit,
) {
    // The dark color scheme and the typography apply only inside this dialog, so its colors and
    // text styles do not follow the surrounding theme.
    MaterialTheme(
        colorScheme = darkColorScheme(),
        typography = createTypography(fontFamily = fontFamily)
    ) {
        // Tapping outside the dialog or pressing back calls onDismissRequest, which routes to
        // onCancel, the same as the cancel button.
        AlertDialog(
            onDismissRequest = onCancel,
            dismissButton = {
                FocusableFilledTextButton(onClick = onCancel) {
                    Text(text = stringResource(R.string.general__cancel), style = MaterialTheme.typography.labelLarge)
                }
            },
            confirmButton = {
                FocusableFilledTextButton(onClick = onLogout) {
                    Text(text = stringResource(R.string.log_out_devices__yes), style = MaterialTheme.typography.labelLarge)
                }
            },
            title = {
                Text(stringResource(R.string.player__stream_limit__headline), style = MaterialTheme.typography.titleLarge)
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(stringResource(R.string.player__stream_limit__description), style = MaterialTheme.typography.bodyLarge)
                    // Each location joins its non-null fields with " · ". For example, device
                    // "TV", a null title and location "Stockholm" give "TV · Stockholm". All-null
                    // fields give an empty line, and an empty list leaves only the description.
                    streamingLocations.forEach { location ->
                        Text(
                            text = listOfNotNull(location.deviceName, location.videoTitle, location.locationName)
                                .joinToString(" · "),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        )
    }
}
