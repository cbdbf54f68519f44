/*
 * Opens the channel selector with the program name from the fragment arguments, which is empty
 * when they or the key are absent.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composable

@Composable
internal fun FullScreenPlayerFragment.OpenChannelsComposable(onClose: () -> Unit) {
    val programName = arguments?.getString("tv4playandroid.app").orEmpty()
    ChannelSelector(programName, onClose)
}
