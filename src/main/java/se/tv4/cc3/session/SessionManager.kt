/*
 * Tracks the Google Cast session lifecycle and turns it into this library's connection states, a
 * wrapped Session and listener events. Google session callbacks and cast-state changes both feed
 * handleConnectionStateChanged. That method stores the new state, tears down any previous Session,
 * builds a new one only on Connected, then emits ConnectionStateChanged followed by
 * SessionStarted. While the state is Connecting or Disconnecting, a coroutine polls the Google
 * session until it settles. Google listeners are attached in enteringForeground and removed in
 * enteringBackground.
 */
package se.tv4.cc3.session

import com.google.android.gms.cast.framework.CastContext as GoogleCastContext
import com.google.android.gms.cast.framework.CastSession as GoogleCastSession
import com.google.android.gms.cast.framework.CastState as GoogleCastState
import com.google.android.gms.cast.framework.CastStateListener as GoogleCastStateListener
import com.google.android.gms.cast.framework.SessionManager as GoogleSessionManager
import com.google.android.gms.cast.framework.SessionManagerListener as GoogleSessionManagerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import se.tv4.cc3.constants.ConnectionStates
import se.tv4.cc3.event.Event
import se.tv4.cc3.event.Listenable
import se.tv4.cc3.event.sessionmanager.ConnectionStateChanged
import se.tv4.cc3.event.sessionmanager.SessionEnded
import se.tv4.cc3.event.sessionmanager.SessionManagerEvents
import se.tv4.cc3.event.sessionmanager.SessionStarted
import se.tv4.cc3.lifecycle.ILifecycleAware
import se.tv4.cc3.lifecycle.LifecycleManager
import se.tv4.nordicplayer.player.cast.CastProvider
import timber.log.Timber

class SessionManager(
  private val googleSessionManager: GoogleSessionManager,
  private val lifecycleManager: LifecycleManager,
  private val castProvider: CastProvider,
  private val coroutineScope: CoroutineScope,
) : Listenable<SessionManagerListener>(), GoogleSessionManagerListener<GoogleCastSession>, ILifecycleAware {
  var session: Session? = null
  var connectionState: ConnectionStates = ConnectionStates.Disconnected
    private set
  /**
   * The setter cancels the job it held before, so assigning a new poll or null stops any older
   * poll and at most one poll is kept.
   */
  private var connectionPollJob: Job? = null
    set(value) {
      field?.cancel(null)
      field = value
    }
  private val castStateListener = GoogleCastStateListener { handleCastStateChanged(it) }

  /**
   * Always stops the poll. Only when a Session exists does it unregister it from the lifecycle
   * manager, destroy it and emit SessionEnded, so calling it twice emits once.
   */
  private fun clearSession() {
    connectionPollJob = null
    session?.also {
      lifecycleManager.unregisterComponent(it)
      it.destroy()
      session = null
      emit(SessionEnded())
    }
  }

  private fun createSession(googleCastSession: GoogleCastSession) {
    clearSession()
    val castSession = Session(googleCastSession)
    lifecycleManager.registerComponent(castSession)
    session = castSession
  }

  /**
   * The state is stored before clearSession, so SessionEnded listeners already read the new state.
   * Every call replaces the Session, so a repeated Connected builds a fresh Session and emits
   * SessionStarted again.
   */
  private fun handleConnectionStateChanged(googleCastSession: GoogleCastSession?, newConnectionState: ConnectionStates) {
    connectionState = newConnectionState
    clearSession()
    if (connectionState == ConnectionStates.Connected && googleCastSession != null) {
      createSession(googleCastSession)
    }

    Timber.d("Emitting sessionmanager:connectionstatechanged: $connectionState")
    emit(ConnectionStateChanged(connectionState))

    session?.also {
      emit(SessionStarted(it))
    }

    // clearSession above has already cancelled any earlier poll, so this new poll replaces it.
    // With a null Google session no poll starts.
    if ((newConnectionState == ConnectionStates.Connecting || newConnectionState == ConnectionStates.Disconnecting) && googleCastSession != null) {
      pollConnectionStateWhenConnecting(googleCastSession)
    }
  }

  /**
   * Pulls title and assetId of the video being cast from castProvider and asks the shared
   * CastContext to map the status code to a cast reason code. The reason code is null when there
   * is no shared instance.
   */
  private fun logErrorCode(tag: String, errorCode: Int) {
    val assetId = castProvider.castedVideo.value?.assetId
    val title = castProvider.castedVideo.value?.title
    val castContext = GoogleCastContext.getSharedInstance()
    val castReasonCode = castContext?.getCastReasonCodeForCastStatusCode(errorCode)
    Timber.wtf("$tag title [$title] assetId [$assetId] error code [$errorCode] cast reason code [$castReasonCode]")
  }

  /**
   * Each pass first returns silently if another callback has moved connectionState out of
   * Connecting and Disconnecting. It breaks early once the Google session is neither connecting
   * nor disconnecting. Otherwise it waits 1000 ms, up to 30 passes, about 30 seconds. Afterwards
   * it reports Connected only if the session is connected, so a session still connecting after 30
   * passes ends as Disconnected.
   */
  private fun pollConnectionStateWhenConnecting(googleCastSession: GoogleCastSession) {
    connectionPollJob = coroutineScope.launch {
      // Wait while the cast session is still connecting or disconnecting, up to a fixed number of attempts
      for (attempt in 0 until MAX_CONNECTION_STATE_POLL_COUNT) {
        if (connectionState != ConnectionStates.Connecting && connectionState != ConnectionStates.Disconnecting) {
          return@launch
        }

        if (!googleCastSession.isConnecting && !googleCastSession.isDisconnecting) {
          break
        }
        delay(CONNECTION_STATE_POLL_INTERVAL_MS)
      }

      handleConnectionStateChanged(googleCastSession, if (googleCastSession.isConnected) {
        ConnectionStates.Connected
      } else {
        ConnectionStates.Disconnected
      })
    }
  }

  /**
   * Starting and resuming map to Connecting, while started and resumed map to Connected. Each
   * failure, end or suspension is logged, then maps to Disconnected.
   */
  override fun onSessionStarting(googleSession: GoogleCastSession) {
    handleConnectionStateChanged(googleSession, ConnectionStates.Connecting)
  }

  override fun onSessionStarted(googleSession: GoogleCastSession, sessionId: String) {
    handleConnectionStateChanged(googleSession, ConnectionStates.Connected)
  }

  override fun onSessionStartFailed(googleSession: GoogleCastSession, errorCode: Int) {
    logErrorCode("onSessionStartFailed", errorCode)
    handleConnectionStateChanged(googleSession, ConnectionStates.Disconnected)
  }

  override fun onSessionResuming(googleSession: GoogleCastSession, sessionId: String) {
    handleConnectionStateChanged(googleSession, ConnectionStates.Connecting)
  }

  override fun onSessionResumed(googleSession: GoogleCastSession, wasSuspended: Boolean) {
    handleConnectionStateChanged(googleSession, ConnectionStates.Connected)
  }

  override fun onSessionResumeFailed(googleSession: GoogleCastSession, errorCode: Int) {
    logErrorCode("onSessionResumeFailed", errorCode)
    handleConnectionStateChanged(googleSession, ConnectionStates.Disconnected)
  }

  /**
   * Disconnecting starts a poll that settles the state once the Google session finishes ending.
   */
  override fun onSessionEnding(googleSession: GoogleCastSession) {
    handleConnectionStateChanged(googleSession, ConnectionStates.Disconnecting)
  }

  override fun onSessionEnded(googleSession: GoogleCastSession, errorCode: Int) {
    logErrorCode("onSessionEnded", errorCode)
    handleConnectionStateChanged(googleSession, ConnectionStates.Disconnected)
  }

  /**
   * The suspension reason goes through the same logging path as the error codes.
   */
  override fun onSessionSuspended(googleSession: GoogleCastSession, reason: Int) {
    logErrorCode("onSessionSuspended",reason)
    handleConnectionStateChanged(googleSession, ConnectionStates.Disconnected)
  }

  /**
   * NO_DEVICES_AVAILABLE and NOT_CONNECTED first drop the Session and end the Google session with
   * stopCasting false. The cast state is then mapped to a connection state and passed on with the
   * current Google session, which may be null; with null no Session is built and no poll starts.
   */
  internal fun handleCastStateChanged(value: Int) {
    when (value) {
      GoogleCastState.NO_DEVICES_AVAILABLE,
      GoogleCastState.NOT_CONNECTED -> {
        clearSession()
        endSession(false)
      }
    }

    val googleCastSession = googleSessionManager.currentCastSession
    val connectionState = when (value) {
      GoogleCastState.NO_DEVICES_AVAILABLE,
      GoogleCastState.NOT_CONNECTED -> ConnectionStates.Disconnected
      GoogleCastState.CONNECTED -> ConnectionStates.Connected
      // this.connectionState is the field, not the local value being computed. CONNECTING while
      // already Connected is read as Disconnecting.
      GoogleCastState.CONNECTING -> if (this.connectionState == ConnectionStates.Connected) {
        ConnectionStates.Disconnecting
      } else {
        ConnectionStates.Connecting
      }
      else -> ConnectionStates.Disconnected
    }
    handleConnectionStateChanged(googleCastSession, connectionState)
  }

  @Suppress("UNCHECKED_CAST")
  override fun <E : Event> emit(event: E) {
    listeners.forEach {
      try {
        when (event.type) {
          SessionManagerEvents.ConnectionStateChanged.toString() -> {
            it.onConnectionStateChanged(event as ConnectionStateChanged)
          }
          SessionManagerEvents.SessionEnded.toString() -> {
            it.onSessionEnded(event as SessionEnded)
          }
          SessionManagerEvents.SessionStarted.toString() -> {
            it.onSessionStarted(event as SessionStarted)
          }
        }
      } catch (e: Exception) {
        Timber.d(e, "Failed to emit event: $event")
      }
    }
  }

  internal fun endSession(stopCasting: Boolean) {
    googleSessionManager.endCurrentSession(stopCasting)
  }

  /**
   * After this call no Google session or cast-state callbacks reach this manager until
   * enteringForeground runs.
   */
  override fun enteringBackground() {
    googleSessionManager.removeSessionManagerListener(this, GoogleCastSession::class.java)
    GoogleCastContext.getSharedInstance()?.removeCastStateListener(castStateListener)
  }

  override fun enteringForeground() {
    googleSessionManager.addSessionManagerListener(this, GoogleCastSession::class.java)
    GoogleCastContext.getSharedInstance()?.addCastStateListener(castStateListener)
  }

  companion object {
    private const val CONNECTION_STATE_POLL_INTERVAL_MS = 1000L
    private const val MAX_CONNECTION_STATE_POLL_COUNT = 30
  }
}
