/*
 * Compose pieces for the mobile player's overlay. ChannelMetadata looks up a channel in the player
 * view model by asset id and shows its first EPG entry through PlayerMetadata, with a loading
 * spinner while no channel is held. withDimmedBackground puts a translucent black background with
 * rounded top corners behind content, darker in landscape.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import se.tv4.nordicplayer.ui.PlayerMetadata
import se.tv4.nordicplayer.ui.isPortrait
import se.tv4.nordicplayer.util.modifyIf
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.misc.synopsisText
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.player.ui.LoadingSpinner
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel

@Composable
fun ChannelMetadata(assetId: String, playerViewModel: PlayerViewModel) {
    // This state is not keyed on assetId, so after the id changes the previous channel stays on
    // screen until the new lookup calls back.
    var metadata by remember { mutableStateOf<Channel?>(null) }
    // The effect restarts, cancelling any running lookup, whenever assetId changes; a null result
    // leaves the spinner showing.
    LaunchedEffect(assetId) {
        fetchChannelMetadata(playerViewModel, assetId) {
            metadata = it
        }
    }

    metadata?.let { channel ->
        val currentProgram = channel.epgItems.getOrNull(0)
        PlayerMetadata(
            channelImageUrl = channel.logo?.url,
            channelName = channel.title,
            programName = currentProgram?.title,
            programDescription = currentProgram?.synopsis?.synopsisText(),
            programStart = currentProgram?.start?.time?.let { DateTimeUtils.formatTime(it) },
            programEnd = currentProgram?.end?.time?.let { DateTimeUtils.formatTime(it) },
        )
    }
        ?: LoadingSpinner()
}

@Composable
fun Modifier.withDimmedBackground(): Modifier {
    // Alpha is 0.1 in portrait and 0.3 in landscape; the 8f corner radii are in pixels, not dp.
    val portrait = isPortrait()
    return this
        .then(
            other = Modifier
                .background(
                    color = Color.Black.copy(alpha = if (portrait) 0.1f else 0.3f),
                    shape = RoundedCornerShape(topStart = 8f, topEnd = 8f),
                )
                .modifyIf(
                    condition = !portrait,
                    creator = {
                        this
                    },
                ),
        )
}

/**
 * Looks the channel up among the player's channels by its id and hands it to [onResult], null
 * when it is not among them.
 */
internal suspend fun fetchChannelMetadata(
    playerViewModel: PlayerViewModel,
    assetId: String,
    onResult: (Channel?) -> Unit,
) {
    onResult(playerViewModel.getChannels().firstOrNull { it.id == assetId })
}
