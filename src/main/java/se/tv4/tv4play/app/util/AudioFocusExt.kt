/*
 * Asks the system for full, lasting audio focus on behalf of the activity, so the app currently
 * holding focus is told it lost it. Any exception along the way, including a failed cast of the
 * system service, is logged instead of thrown.
 */
package se.tv4.tv4play.app.util

import android.app.Activity
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

import audio.AudioFocusListener

import timber.log.Timber

fun Activity.stopAudioPlayback() {
    runCatching {
        with(getSystemService(Context.AUDIO_SERVICE) as AudioManager) {
            // From API 26 focus must be requested through an AudioFocusRequest; media usage and
            // movie content type describe the stream the focus is claimed for.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                requestAudioFocus(
                    AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(AudioAttributes.Builder().apply {
                        setUsage(AudioAttributes.USAGE_MEDIA)
                        setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    }.build())
                    .build()
                )
            } else {
                // Older devices use the deprecated stream-based call, which needs a listener
                // instance.
                @Suppress("DEPRECATION")
                requestAudioFocus(AudioFocusListener(), AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN)
            }
        }
    }.onFailure {
        Timber.e(it, "Could not stop audio playback.")
    }
}
