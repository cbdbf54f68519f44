/*
 * Turns the cc3 cast sender and its session into observable state. Sender callbacks write the
 * connection state, the device list and the connected device id into mutable flows, and they move
 * the shared CastSessionListener from one session to the next. That listener's own flows feed the
 * casted video, the progress and the playback state. Derived flows run in the provider lifecycle's
 * coroutine scope, and that lifecycle's pause and resume events are passed on to the sender.
 */
package se.tv4.nordicplayer.player.cast

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import se.tv4.cc3.Options
import se.tv4.cc3.Sender
import se.tv4.cc3.ISenderListener
import se.tv4.cc3.constants.ConnectionStates
import se.tv4.cc3.dto.Device
import se.tv4.cc3.dto.cc3.CastAssetMetadata
import se.tv4.cc3.dto.cc3.VideoProgress
import se.tv4.cc3.event.sender.ConnectionStateChanged
import se.tv4.cc3.event.sender.DevicesChanged
import se.tv4.cc3.event.sender.SessionEnded
import se.tv4.cc3.event.sender.SessionStarted
import se.tv4.cc3.session.Session
import se.tv4.nordicplayer.util.combineToStateFlow
import se.tv4.nordicplayer.video.LiveStreamVariant
import se.tv4.nordicplayer.video.Video
import se.tv4.nordicplayer.video.VideoType
import se.tv4.tv4play.ui.mobile.player.PlayerActivity
import timber.log.Timber

class CastProviderImpl(
    context: Context,
    providerLifecycle: LifecycleRegistry
) : CastProvider {
    /**
     * The session the listener is currently attached to; only updateSession changes it.
     */
    private var session: Session? = null
    private val sessionListener = CastSessionListener()
    private val sessionState = MutableStateFlow<Session?>(null)

    private val progress = sessionListener.progressFlow

    /**
     * Metadata is collected eagerly, starting from null, then paired with the latest reported
     * asset id and turned into a Video by castedVideoCombiner.
     */
    override val castedVideo: StateFlow<Video?> =
        sessionListener.castMetadataFlow.stateIn(
                providerLifecycle.coroutineScope,
                SharingStarted.Eagerly,
                null
            ).combineToStateFlow(
            sessionListener.assetIdFlow,
            providerLifecycle.coroutineScope,
            null,
        ) { metadata, assetId -> castedVideoCombiner(metadata, assetId) }

    val sessionVideo = sessionListener.isPlayerReadyFlow

    /** The session on the connected device, and what it reports, for the cast player. */
    internal val currentSession: Session?
        get() = session
    internal val listener: CastSessionListener
        get() = sessionListener

    /**
     * Both start eagerly at null and stay null until the listener reports progress;
     * liveStreamVariant treats null as 0.
     */
    private val currentPosition = progress.map { it.progressMs }.stateIn(
        providerLifecycle.coroutineScope, SharingStarted.Eagerly, null
    )
    private val duration = progress.map { it.durationMs }.stateIn(
        providerLifecycle.coroutineScope, SharingStarted.Eagerly, null
    )

    /**
     * Chosen from the session's live flag and the distance to the end of the stream: with a
     * duration of 3,600,000 ms and a position of 3,570,000 ms the gap is 30,000 ms, under the
     * 60,000 ms window, so the result is LIVE; at a position of 0 it is START.
     */
    val liveStreamVariant: LiveStreamVariant
        get() {
            // The variant is ORIGIN only when a session exists and reports not live; with no
            // session this is false, and the live-window test decides.
            val isOriginVariant = session?.isLive() == false
            val position = currentPosition.value ?: 0L
            val duration = duration.value ?: 0L
            // Before any progress arrives, both values are 0, so the gap is 0 and the result is
            // LIVE.
            val isLive = !isOriginVariant && duration - position < 60000
            return when {
                isOriginVariant -> LiveStreamVariant.ORIGIN
                isLive -> LiveStreamVariant.LIVE
                else -> LiveStreamVariant.START
            }
        }

    private val devices = MutableStateFlow<List<Device>>(emptyList())
    private val connectedDeviceId = MutableStateFlow<String?>(null)

    /**
     * Each device is flagged as connected when its id matches connectedDeviceId, so a change to
     * the device list or to the connection re-maps the whole list.
     */
    override val castDevices: StateFlow<List<CastDevice>> = devices.combineToStateFlow(
        connectedDeviceId,
        providerLifecycle.coroutineScope,
        emptyList()
    ) { devices, connectedId ->
        Timber.d("mapping cast devices to CastDevice... ${devices.joinToString { it.id }}, connected $connectedId")
        devices.map {
            CastDevice(it.id == connectedId, it)
        }
    }

    private val connectionStateMutable =
        MutableStateFlow(CastConnectionState.DISCONNECTED)

    override val connectionState: StateFlow<CastConnectionState> = connectionStateMutable

    /**
     * Sharing starts lazily with the first collector, so the value stays null until then, even
     * while a device is connected.
     */
    override val connectedDevice: StateFlow<CastDevice?> = castDevices
        .map { devices -> devices.firstOrNull { it.isConnected } }
        .stateIn(providerLifecycle.coroutineScope, SharingStarted.Lazily, null)

    val playbackState = sessionListener.playbackStateFlow

    val playerState = sessionListener.playbackModeFlow

    override val shouldShowCastMiniController: Flow<Boolean> =
        combine(connectionState, castedVideo) { state, video ->
            state == CastConnectionState.CONNECTED && video != null
        }

    private val senderListener = object : ISenderListener {
        override fun onConnectionStateChanged(event: ConnectionStateChanged) {
            Timber.d("onConnectionStateChanged... $event")
            // Every event maps to one of four states, and any state other than the three named
            // ones counts as disconnected.
            connectionStateMutable.value = when (event.connectionState) {
                ConnectionStates.Connecting -> {
                    CastConnectionState.CONNECTING
                }

                ConnectionStates.Connected -> {
                    Timber.d("updateConnectedDeviceId ${sender.getDevice()?.id != null}")
                    // When the sender has no device id, connectedDeviceId keeps its previous
                    // value.
                    sender.getDevice()?.id?.let { deviceId ->
                        Timber.d("updateConnectedDeviceId")
                        connectedDeviceId.value = deviceId
                    }
                    CastConnectionState.CONNECTED
                }

                ConnectionStates.Disconnecting -> {
                    CastConnectionState.DISCONNECTING
                }

                else -> {
                    // Clearing the id unflags every device in castDevices, and the listener's
                    // session state is ended the same way updateSession(null) ends it.
                    connectedDeviceId.value = null
                    sessionListener.endSession()
                    CastConnectionState.DISCONNECTED
                }
            }
        }

        override fun onDevicesChanged(event: DevicesChanged) {
            Timber.d("Devices changed: ${event.devices}")
            devices.value = event.devices
        }

        // Detaches the listener and reports disconnected at once, without waiting for a connection
        // state event.
        override fun onSessionEnded(event: SessionEnded) {
            Timber.d("onSessionStarted ended...")
            updateSession(null)
            connectionStateMutable.value = CastConnectionState.DISCONNECTED
        }

        override fun onSessionStarted(event: SessionStarted) {
            Timber.d("onSessionStarted started...")
            updateSession(event.session)
        }
    }

    /**
     * Declared after every property its setup block uses; initializers run in order, so moving it
     * earlier would touch fields that are not yet set.
     */
    private val sender: Sender = run {
        val applicationContext = context.applicationContext
        val options = Options(applicationContext, PlayerActivity::class.java)
        Sender(options, this)
    }.also {
        Timber.d("setting devices to ${it.getDevices()}")
        devices.value = it.getDevices()
        it.addListener(senderListener)

        updateSession(it.getSession())
    }

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        // Pause and resume of the provider lifecycle tell the sender that the app is going to the
        // background or returning to the foreground.
        override fun onPause(owner: LifecycleOwner) {
            Timber.d("onPause")
            sender.enteringBackground()
        }

        override fun onResume(owner: LifecycleOwner) {
            Timber.d("onResume")
            sender.enteringForeground()
        }
    }

    init {
        providerLifecycle.addObserver(lifecycleObserver)
    }

    override fun endSession() {
        sender.disconnect(true)
    }

    /**
     * Moves the session listener over to the given session and resets its state,
     * or ends the listener state when there is no session
     *
     * @param session Session running on the cast device, or null when there is none
     */
    private fun updateSession(session: Session?) {
        val oldSession = this.session

        fun removeListener(session: Session?) {
            session?.removeListener(sessionListener)
        }

        fun addListener(session: Session?) {
            session?.addListener(sessionListener)
        }
        // Detaches from the old session before attaching to the new one, so events from a replaced
        // session no longer reach the shared listener; passing the same session simply re-adds it.
        removeListener(oldSession)
        this.session = session
        addListener(session)

        when (session) {
            null -> sessionListener.endSession()
            else -> {
                Timber.d("Start session")
                // Clears what a previous session left behind, so the error, ad, progress and mode
                // all start empty for the new session.
                sessionListener.apply {
                    playbackError.value = null
                    adState.value = null
                    progress.value = VideoProgress(0, 0)
                    playbackMode.value = null
                }
            }
        }
        sessionState.value = session
    }

    /**
     * The video the receiver reports it plays: its metadata, under the asset id it last reported
     * (the metadata's own id while none has come). Null until metadata arrives.
     */
    private fun castedVideoCombiner(metadata: CastAssetMetadata?, assetId: String): Video? =
        metadata?.let {
            // Description is left null and duration is fixed at 0.0; only the title, image, live
            // flag and channel flag come from the metadata.
            Video(
                assetId = assetId.ifBlank { null } ?: it.assetId.orEmpty(),
                title = it.title.orEmpty(),
                description = null,
                durationS = 0.0,
                imageUrl = it.image,
                isLive = it.isLive,
                type = if (it.isChannel) VideoType.CHANNEL else VideoType.DEFAULT,
            )
        }
}
