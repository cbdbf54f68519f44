package se.tv4.nordicplayer.player.cast

import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.player.Player
import timber.log.Timber

/**
 * Used to start playback with the same state as the previous player: reads the current video and its
 * playback options from the other player, then plays the same video with those options on this player.
 *
 * Makes it possible to start e.g. cast playback from local playback and not with the default options
 * but rather keep the options like audio track and buffering times.
 *
 * @param player the player to start the video playback on.
 * @param with the player to use to read the playback options and the current asset.
 * @param stopOther if the "with" player should be stopped before the current video is loaded on "player".
 * @param destroyOther if the "with" player should be destroyed before the current video is loaded on "player".
 * @return true if the player was set up, otherwise false (e.g. if there is no current video in the "with" player).
 *
 * */
suspend fun Player.startWithStateFrom(with: Player, stopOther: Boolean, destroyOther: Boolean): Boolean =
    with.playVideo.value?.let { videoOptions ->
        if(stopOther) {
            // The current video and its options were read above, so stopping or destroying the
            // other player cannot lose them.
            with.stop()
        }
        if(destroyOther) {
            with.destroy()
        }
        Timber.d(
            "startWithStateFrom playing asset ${videoOptions.videoPlayback.video.assetId} sub ${videoOptions.playbackOptions.subtitleLanguage} " +
                    "stopOther $stopOther destroyOther $destroyOther " +
                    "Local player ${this is LocalPlayerImpl} " +
                    "Cast player ${this.isRemote}"
        )
        // Repeat playback is always turned on, whatever the other player had; all other options
        // carry over unchanged.
        val newOptions = videoOptions.playbackOptions.copy(
            repeatPlayback = true
        )
        this.loadVideo(videoOptions.videoPlayback, newOptions)
        // The result is false only when the other player has no current video, and in that case
        // that player is neither stopped nor destroyed.
        true
    } ?: false
