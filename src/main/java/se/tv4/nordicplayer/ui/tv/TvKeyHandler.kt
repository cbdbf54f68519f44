package se.tv4.nordicplayer.ui.tv

import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
import android.view.KeyEvent.KEYCODE_MEDIA_PAUSE
import android.view.KeyEvent.KEYCODE_MEDIA_PLAY
import android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
import android.view.KeyEvent.KEYCODE_MEDIA_REWIND
import android.view.KeyEvent.KEYCODE_MEDIA_STOP

import fi.welnevik.R

import se.tv4.nordicplayer.player.Player

import timber.log.Timber

/**
 * Returns a string resource id to show for a key, or null for no message. Nothing is shown while
 * a video is loaded.
 */
fun Player.getKeyMessageResource(keyCode: Int, isHandled: Boolean) =
    if (buffering.value) {
        null
    } else {
        when (keyCode) {
            // Center shows the message only when nothing else handled the key.
            KEYCODE_DPAD_CENTER -> if (isHandled) null
            else R.string.player__back_button_closes__message

            KEYCODE_MEDIA_PLAY_PAUSE,
            KEYCODE_MEDIA_PAUSE -> R.string.player__back_button_closes__message

            KEYCODE_MEDIA_REWIND,
            KEYCODE_MEDIA_FAST_FORWARD -> R.string.player__scrubbing_disabled__message

            else -> null
        }
    }

/**
 * Returns true when the key was consumed; unlisted keys return false.
 */
fun Player.handleKeyUp(keyCode: Int, onStop: (() -> Unit)?, onPlayPause: (() -> Unit)?): Boolean {
    Timber.d("Key up: $keyCode")
    when (keyCode) {
        KEYCODE_MEDIA_PLAY -> play()
        KEYCODE_MEDIA_PLAY_PAUSE -> {
            // A paused player is played, a playing one paused. The callback runs after either.
            if (isPaused.value) {
                play()
            } else {
                pause()
            }
            onPlayPause?.invoke()
        }

        KEYCODE_MEDIA_PAUSE -> {
            pause()
            onPlayPause?.invoke()
        }

        // Stop only invokes the callback and leaves the player untouched.
        KEYCODE_MEDIA_STOP -> onStop?.invoke()
        else -> return false
    }
    return true
}
