/*
 * Drives a Cast play/pause ImageView. Clicks toggle playback on the remote media client only while
 * controlEnabled is set. Each media-status, request, session-connect and session-end callback
 * redraws the icon from the client's playing state, and dims the button when control is disabled.
 */
package se.tv4.tv4play.ui.mobile.player.cast

import android.widget.ImageView
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.uicontroller.UIController
import fi.welnevik.R

class PlayPauseButton(private val playPauseButton: ImageView) : UIController() {
    /**
     * This flag is read on click and on the next icon redraw, so changing it does not restyle the
     * button until a Cast callback fires.
     */
    var controlEnabled = true
    internal val mediaClient get() = remoteMediaClient

    init {
        updateIcon(isPlaying)
        playPauseButton.setOnClickListener {
            if (controlEnabled) {
                remoteMediaClient?.togglePlayback()
            }
        }
    }

    /**
     * This is false when no remote media client is attached, so the play icon is shown.
     */
    private val isPlaying: Boolean
        get() = remoteMediaClient?.isPlaying == true

    private fun updateIcon(isPlaying: Boolean) {
        playPauseButton.setImageResource(
            if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play_solid,
        )
        playPauseButton.alpha = if (controlEnabled) 1f else 0.3F
    }

    override fun onMediaStatusUpdated() {
        super.onMediaStatusUpdated()
        updateIcon(isPlaying)
    }

    override fun onSendingRemoteMediaRequest() {
        super.onSendingRemoteMediaRequest()
        updateIcon(isPlaying)
    }

    override fun onSessionConnected(castSession: CastSession) {
        super.onSessionConnected(castSession)
        updateIcon(isPlaying)
    }

    override fun onSessionEnded() {
        super.onSessionEnded()
        updateIcon(isPlaying)
    }
}
