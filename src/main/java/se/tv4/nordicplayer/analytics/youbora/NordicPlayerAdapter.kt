/*
 * A filtering player adapter that reports itself to analytics under a fixed player name and
 * version string, with all error handling inherited unchanged.
 */
package se.tv4.nordicplayer.analytics.youbora

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import se.tv4.nordicplayer.analytics.ErrorFiltering

class NordicPlayerAdapter(
    errorFiltering: ErrorFiltering,
    context: Context,
    player: ExoPlayer,
    transformException: (Exception) -> Exception
) : FilteringMedia3ExoPlayerAdapter(errorFiltering, context, player, transformException) {

    override fun getPlayerName(): String = "nordic-android-player"
    override fun getPlayerVersion(): String = "2433.1-release"
}
