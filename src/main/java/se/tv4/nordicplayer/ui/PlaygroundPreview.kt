package se.tv4.nordicplayer.ui

import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

/**
 * Shows a preview on a phone and on a TV screen.
 */
@Preview(name = "Phone", device = Devices.PHONE)
@Preview(name = "TV", device = Devices.TV_1080p)
annotation class PlaygroundPreview
