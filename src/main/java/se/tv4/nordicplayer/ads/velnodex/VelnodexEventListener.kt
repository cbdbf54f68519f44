package se.tv4.nordicplayer.ads.velnodex

import com.velnodex.admanagement.Event
import com.velnodex.admanagement.EventListener
import com.velnodex.admanagement.Session

import timber.log.Timber

internal class VelnodexEventListener(
    private val successCallback: (Session) -> Unit,
    private val errorCallback: (VelnodexInitException) -> Unit,
) : EventListener<Session> {

    /**
     * Only the first outcome fires a callback; later events are ignored.
     */
    private var completed = false

    override fun a(event: Event<Session>) {
        Timber.d("VelnoDex event: $event")
        val session = event.a
        val result = session?.p

        // A null session gives a null result and goes to the error path with code 0.
        if (result == Session.SessionResult.INITIALISED) {
            event.a?.let {
                if (!completed) {
                    completed = true
                    successCallback(it)
                }
            }
        } else if (!completed) {
            completed = true
            errorCallback(VelnodexInitException(event.a?.q ?: 0, result))
        }
    }
}
