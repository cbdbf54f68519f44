package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composable

/** The episode selector content shown over the player; [hideCustomContent] closes it. */
class OpenEpisodesContent(
    private val fragment: FullScreenPlayerFragment,
    private val hideCustomContent: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        fragment.OpenEpisodesComposable(hideCustomContent)
    }
}
