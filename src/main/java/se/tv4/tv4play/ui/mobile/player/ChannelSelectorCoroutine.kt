/*
 * Stores the view model's channel list in the given Compose state.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.MutableState

suspend fun FullScreenPlayerFragment.ChannelSelectorCoroutine(
    channels: MutableState<List<*>?>,
) {
    channels.value = playerViewModel.getChannels()
}
