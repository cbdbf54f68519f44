/*
 * Watches for HDMI audio output going away and then pauses or resets the given player. At
 * construction it registers one listener: an AudioDeviceCallback on the main looper when the audio
 * service is available, otherwise a broadcast receiver for the HDMI audio plug action. Both paths
 * end in onHdmiDisconnected. destroy unregisters whichever listener init chose, so it must be
 * called once the manager is no longer needed.
 */
package se.tv4.nordicplayer.devicestate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper

import java.lang.ref.WeakReference

import se.tv4.nordicplayer.player.LocalPlayer

import timber.log.Timber

class HdmiDisconnectionManager(
    private val player: LocalPlayer,
    private val context: Context,
) : DeviceStateManager {
    private val audioManager =
        lazy { context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager }
    private val handler = lazy { Handler(Looper.getMainLooper()) }
    private val audioDeviceCallback = lazy {
        object : AudioDeviceCallback() {
            override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
                Timber.d("Receive audio devices removed callback: ${removedDevices.contentToString()}")
                // A removal batch may hold several devices; a single HDMI entry among them is
                // enough to trigger one disconnect handling for the whole batch.
                if (removedDevices.any { it.type == AudioDeviceInfo.TYPE_HDMI }) {
                    onHdmiDisconnected()
                }
            }
        }
    }
    private val hdmiBroadcastReceiver = lazy { HdmiBroadcastReceiver(this) }

    init {
        val am = audioManager.value
        if (am != null) {
            Timber.d("Use audio device callback")
            // Passing the main-looper handler makes the callback, and so the player calls it leads
            // to, run on the main thread.
            am.registerAudioDeviceCallback(audioDeviceCallback.value, handler.value)
        } else {
            Timber.d("Use broadcast receiver")
            context.registerReceiver(hdmiBroadcastReceiver.value, IntentFilter(ACTION_HDMI_AUDIO_PLUG))
        }
    }

    /**
     * Pauses playback when the buffer state is set and the content is not live with a subtitle state,
     * otherwise resets the player.
     */
    private fun onHdmiDisconnected() {
        Timber.d("HDMI disconnected")
        if (player.buffering.value) {
            if (player.liveSeekInfo.value != null && player.isLive.value) {
                player.reset()
            } else {
                player.pause()
            }
        } else {
            player.reset()
        }
    }

    override fun destroy() {
        // unregisterAudioDeviceCallback returns Unit, which is non-null, so the elvis branch runs
        // only when the audio service was null. That matches the receiver path taken in init.
        audioManager.value?.unregisterAudioDeviceCallback(audioDeviceCallback.value)
            ?: context.unregisterReceiver(hdmiBroadcastReceiver.value)
    }

    class HdmiBroadcastReceiver(hdmiDisconnectionManager: HdmiDisconnectionManager) : BroadcastReceiver() {
        /**
         * The manager is held weakly so the registered receiver does not keep it alive; once it
         * has been collected, broadcasts are ignored.
         */
        private val managerRef = WeakReference(hdmiDisconnectionManager)

        override fun onReceive(context: Context?, intent: Intent?) {
            Timber.d("Receive HDMI state broadcast: $intent")
            if (intent != null) {
                // A missing extra gives -1, which, like every value other than 0, is not treated
                // as a disconnect.
                val state = intent.getIntExtra(EXTRA_AUDIO_PLUG_STATE, -1)
                if (state == 0) {
                    managerRef.get()?.onHdmiDisconnected()
                }
            }
        }
    }

    companion object {
        private const val ACTION_HDMI_AUDIO_PLUG = "android.media.action.HDMI_AUDIO_PLUG"
        private const val EXTRA_AUDIO_PLUG_STATE = "android.media.extra.AUDIO_PLUG_STATE"
    }
}
