/*
 * Fetches the channel list from the activity's player view model and writes it into the given
 * Compose state, replacing any previous list.
 */
package se.tv4.tv4play.ui.tv.player

import se.tv4.tv4play.domain.model.content.channel.Channel
import androidx.compose.runtime.MutableState

class TvPlayerActivityChannelsLoader(
    private val activity: TvPlayerActivity,
    private val channelsStateHolder: MutableState<List<Channel>>
) {
    suspend operator fun invoke() {
        channelsStateHolder.value = activity.playerViewModel.getChannels()
    }
}
