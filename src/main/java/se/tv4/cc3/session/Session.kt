/*
 * Connects the app to a Google Cast session that plays through a custom web receiver. It sends
 * JSON messages on one custom namespace and turns receiver replies and RemoteMediaClient callbacks
 * into ISessionListener calls. The constructor calls enteringForeground, which registers the
 * message callback and mediaSessionListener only when the session is connected, then asks for
 * tracks, current media and status; enteringBackground removes those registrations. cast resets
 * listener state and sends the asset, token and consent messages. It then loads a MediaInfo whose
 * custom data carries the playback options, and registers one-shot callbacks that apply the
 * preferred audio and subtitle tracks once tracks are known. Playback controls and sendMessage do
 * nothing while the session is disconnected.
 */
package se.tv4.cc3.session

import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.MediaError
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.google.gson.Gson
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject
import se.tv4.cc3.CastError
import se.tv4.cc3.dto.cc3.AssetId
import se.tv4.cc3.dto.cc3.AuthorizationToken
import se.tv4.cc3.dto.cc3.CastAssetMetadata
import se.tv4.cc3.dto.cc3.ChangeAudioTrack
import se.tv4.cc3.dto.cc3.ChangeSubtitleSize
import se.tv4.cc3.dto.cc3.ChangeTrack
import se.tv4.cc3.dto.cc3.CustomCastData
import se.tv4.cc3.dto.cc3.CustomChannelResponseType
import se.tv4.cc3.dto.cc3.GdprConsent
import se.tv4.cc3.dto.cc3.LiveVideoProgress
import se.tv4.cc3.dto.cc3.MediaCastOptions
import se.tv4.cc3.dto.cc3.MediaTracks
import se.tv4.cc3.dto.cc3.PlaybackModeChanged
import se.tv4.cc3.dto.cc3.PlaybackState
import se.tv4.cc3.dto.cc3.ProgressData
import se.tv4.cc3.dto.cc3.REQUEST_CURRENT_MEDIA
import se.tv4.cc3.dto.cc3.REQUEST_SUBTITLE_TRACKS
import se.tv4.cc3.dto.cc3.SendableCastMessage
import se.tv4.cc3.dto.cc3.VideoProgress
import se.tv4.cc3.event.Event
import se.tv4.cc3.event.Listenable
import se.tv4.cc3.lifecycle.ILifecycleAware
import se.tv4.nordicplayer.state.SubtitleSize
import se.tv4.nordicplayer.video.LiveStreamVariant
import timber.log.Timber

/**
 * Listeners come from the Listenable base, and every event here is delivered by iterating that
 * collection synchronously inside the callback or method that triggered it.
 */
@Suppress("TooManyFunctions")
class Session(private val googleSession: CastSession) :
    Listenable<ISessionListener>(),
    ILifecycleAware {
    /**
     * Holds the last text track set parsed from a TEXT_TRACKS receiver message. clearState
     * replaces it with an empty MediaTracks() before each cast and on destroy.
     */
    var currentMediaTracks: MediaTracks = MediaTracks()
        private set

    /**
     * enteringForeground registers this for CC3_MESSAGE_NAMESPACE and enteringBackground removes
     * it. Every message on that namespace reaches handleReceivedMessage as raw text.
     */
    private val customMessageListener =
        Cast.MessageReceivedCallback { _, namespace: String, message: String ->
            Timber.d("Message received namespace [$namespace] message [$message]")
            handleReceivedMessage(message)
        }

    /**
     * Stays attached while in the foreground. It forwards media errors as CastError and refreshes
     * the audio track list on metadata changes that carry tracks. On every status update it
     * republishes the player state.
     */
    private val mediaSessionListener = object : RemoteMediaClient.Callback() {
        override fun onMediaError(mediaError: MediaError) {
            val error = CastError(mediaError)
            Timber.wtf("onMediaError $error")
            listeners.forEach { it.onCastError(error) }
        }

        override fun onMetadataUpdated() {
            if (hasMediaTracks()) {
                updateAvailableAudioTracks()
            }
        }

        override fun onStatusUpdated() {
            setCurrentSessionState()
        }
    }

    /**
     * Kept apart from mediaSessionListener so that cast and destroy can attach and detach it on
     * their own. It reports idle only when the player state equals PLAYER_STATE_IDLE, so paused or
     * buffering count as not idle.
     */
    private val idleStateListener = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            updateChromecastIdleState(isIdle = castRemoteMediaClient?.playerState == MediaStatus.PLAYER_STATE_IDLE)
        }
    }

    /**
     * A Session built on an already connected CastSession starts receiving messages at once. A
     * disconnected one registers nothing until enteringForeground runs again.
     */
    init {
        enteringForeground()
    }

    /**
     * Returns null only when the serialized custom data can't be parsed as JSON. cast then skips
     * the load.
     */
    private fun buildMediaInfo(mediaCastOptions: MediaCastOptions): MediaInfo? {
        val jsonData: JSONObject = try {
            // CustomCastData is serialized to text and reparsed because setCustomData takes a
            // JSONObject. START sets isStartOver, ORIGIN sets isOrigin, and LIVE alone drops the
            // start time. For example, startTimeS 120 sends currentTime 120 with START but null
            // with LIVE.
            JSONObject(
                CustomCastData(
                    assetId = mediaCastOptions.assetId,
                    currentTime = mediaCastOptions.startTimeS.takeIf {
                        mediaCastOptions.usedLiveStreamVariant != LiveStreamVariant.LIVE
                    },
                    sessionToken = mediaCastOptions.accessToken,
                    refreshToken = mediaCastOptions.refreshToken,
                    isStartOver = mediaCastOptions.usedLiveStreamVariant == LiveStreamVariant.START,
                    isOrigin = mediaCastOptions.usedLiveStreamVariant == LiveStreamVariant.ORIGIN,
                    remainingAdImmunity = mediaCastOptions.initialAdImmunityS,
                ).toJsonString(),
            )
        } catch (exception: JSONException) {
            Timber.w(exception, "Failed to create custom data for media info")
            return null
        }
        // The asset id also serves as the content id. All playback options travel in the custom
        // data, while the metadata is an empty generic object.
        return MediaInfo.Builder(mediaCastOptions.assetId)
            .setStreamType(MediaInfo.STREAM_TYPE_INVALID)
            .setMetadata(MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC))
            .setCustomData(jsonData)
            .setEntity("string")
            .build()
    }

    /**
     * Runs before each cast and on destroy. It empties the tracks, ends any ad the listeners show,
     * clears their subtitles and asks the receiver to turn subtitles off with ChangeTrack(null).
     * That last message is dropped when disconnected.
     */
    private fun clearState() {
        this.currentMediaTracks = MediaTracks()
        listeners.forEach { it.onAdvertisementEnded() }
        listeners.forEach { it.onSubtitlesUpdated(listOf()) }
        sendMessage(ChangeTrack(null))
    }

    /**
     * True only when the Google session is connected and the remote client reports a media
     * session. stop bases its return value on this.
     */
    private val hasMediaSession: Boolean
        get() = isConnected &&
            (castRemoteMediaClient?.hasMediaSession() == true)

    /**
     * Filters the loaded media's tracks by a MediaTrack type constant. A missing client, media
     * info or track list gives an empty list.
     */
    private fun getMediaTracks(mediaTrackType: Int): List<MediaTrack> =
        castRemoteMediaClient
            ?.mediaInfo
            ?.mediaTracks
            ?.filter { track -> track.type == mediaTrackType }
            ?: emptyList()

    /**
     * Dispatches one receiver message by its "type" field. The field is trimmed and compared
     * case-insensitively with each rawString, and a type that matches no entry reaches the null
     * branch, where it is only logged. A parse failure in any branch returns early, so no listener
     * hears about that message.
     */
    @Suppress("NestedBlockDepth")
    private fun handleReceivedMessage(message: String) {
        var jsonData: JSONObject
        try {
            // Text that isn't a JSON object is logged and dropped before any listener is called.
            jsonData = JSONObject(message)
        } catch (exception: JSONException) {
            Timber.wtf("Could not handle message from web receiver [$message]")
            return
        }

        val eventType =
            CustomChannelResponseType
                .entries
                .find { it.rawString.equals(jsonData.optString("type").trim(), ignoreCase = true) }

        when (eventType) {
            CustomChannelResponseType.LIVE_PROGRESS_DATA -> {
                // A progress message means playback is active, so idle is cleared before parsing.
                // A progress message that then fails to parse has still reported not idle.
                updateChromecastIdleState(isIdle = false)
                val progressData = try {
                    // The whole message object is parsed, not a nested field, so the progress
                    // fields are read from the top level of the message.
                    Gson().fromJson(jsonData.toString(), LiveVideoProgress::class.java)
                } catch (e: Exception) {
                    Timber.w(e, "Failed to parse live progress from web receiver [$jsonData]")
                    return
                }
                listeners.forEach { it.onLiveProgressUpdated(progressData) }
            }
            CustomChannelResponseType.TEXT_TRACKS -> {
                val textTracks = try {
                    // textTracks is read as a string that itself holds JSON. If Gson yields null,
                    // the !! turns that into an exception that the catch handles, which leaves
                    // currentMediaTracks unchanged.
                    val jsonString = jsonData.optString("textTracks")
                    Gson().fromJson(jsonString, MediaTracks::class.java)!!
                } catch (e: Exception) {
                    Timber.w(e, "Failed to parse text tracks from web receiver [$jsonData]")
                    return
                }
                // Stored before notifying, so a listener that reads currentMediaTracks sees the
                // new set.
                currentMediaTracks = textTracks
                listeners.forEach { it.onSubtitlesUpdated(textTracks.availableTextTracks) }
            }
            CustomChannelResponseType.ASSET_ID -> {
                // A blank or missing value is ignored, so listeners never get an empty asset id.
                val assetId = jsonData.optString("value").ifBlank { null }
                assetId?.let { value ->
                    listeners.forEach { listener ->
                        listener.onAssetIdUpdated(value)
                    }
                }
            }
            CustomChannelResponseType.ASSET_METADATA -> {
                val assetMetadata = try {
                    // getString throws when "value" is missing, and the catch turns that into an
                    // early return.
                    Gson().fromJson(jsonData.getString("value"), CastAssetMetadata::class.java)
                } catch (e: Exception) {
                    Timber.w(e, "Failed to parse text tracks from web receiver [$jsonData]")
                    return
                }
                Timber.d("Got assetMetadata $assetMetadata")
                listeners.forEach { it.onCastMetadataUpdated(assetMetadata) }
            }
            CustomChannelResponseType.PROGRESS_DATA -> {
                updateChromecastIdleState(isIdle = false)
                val progressData = try {
                    Gson().fromJson(jsonData.toString(), ProgressData::class.java)!!
                } catch (e: Exception) {
                    Timber.w(e, "Failed to parse progress data from web receiver [$jsonData]")
                    return
                }

                Timber.d(
                    "Parsed progress data from web receiver [$jsonData] [$progressData]",
                )
                // Only position and duration are forwarded. For example, positionMs 30000 and
                // durationMs 600000 become VideoProgress(30000, 600000).
                listeners.forEach { it.onProgressUpdated(VideoProgress(progressData.positionMs, progressData.durationMs)) }
            }
            CustomChannelResponseType.AD_BREAK_STARTED -> {
                listeners.forEach { it.onAdvertisementBreakStarted() }
            }
            CustomChannelResponseType.AD_STARTED -> {
                listeners.forEach { it.onAdvertisementStarted() }
            }
            // An ad ending and a whole break ending both map to onAdvertisementEnded, so listeners
            // can't tell them apart.
            CustomChannelResponseType.AD_ENDED, CustomChannelResponseType.AD_BREAK_ENDED -> {
                listeners.forEach { it.onAdvertisementEnded() }
            }
            CustomChannelResponseType.MEDIA_FINISHED -> {
                // Finished media is reported as idle without waiting for the player state to reach
                // IDLE.
                updateChromecastIdleState(isIdle = true)
            }
            CustomChannelResponseType.PLAYBACK_MODE_CHANGED -> {
                val playbackModeChanged = try {
                    // "data" holds a JSON string. After the mode change is forwarded, isAdsPlaying
                    // also drives the ad callbacks, and a null value leaves ad state untouched.
                    Gson().fromJson(jsonData.getString("data"), PlaybackModeChanged::class.java)!!
                } catch (e: Exception) {
                    Timber.w(e, "Failed to parse playback mode changed from web receiver [$jsonData]")
                    return
                }
                listeners.forEach { it.onPlaybackModeChanged(playbackModeChanged) }
                when (playbackModeChanged.isAdsPlaying) {
                    true -> listeners.forEach { it.onAdvertisementStarted() }
                    false -> listeners.forEach { it.onAdvertisementEnded() }
                    null -> null
                }
            }

            CustomChannelResponseType.RECEIVER_ERROR -> {
                // Receiver errors are only logged. Unlike onMediaError, they never reach
                // onCastError.
                Timber.wtf("Chromecast receiver error [$jsonData]")
            }

            // Known types that need no handling here
            CustomChannelResponseType.GET_CURRENT_MEDIA,
            CustomChannelResponseType.GDPR_CONSENT_STRING,
            CustomChannelResponseType.NEXT_EPISODE_ASSET_ID,
            CustomChannelResponseType.RECEIVER_VERSION,
            CustomChannelResponseType.STREAM_TYPE,
            -> Unit

            null -> {
                Timber.wtf("Received unimplemented type from web receiver [$jsonData]")
            }
        }
    }

    /**
     * True when the loaded media lists at least one audio or text track. Callers use it to skip
     * metadata updates that don't yet carry tracks.
     */
    private fun hasMediaTracks() =
        getMediaTracks(MediaTrack.TYPE_AUDIO).isNotEmpty() ||
            getMediaTracks(MediaTrack.TYPE_TEXT).isNotEmpty()

    private val isConnected: Boolean
        get() = googleSession.isConnected

    private fun setCurrentSessionState() {
        // Without a remote client nothing is reported. Otherwise PlaybackState.fromInt maps the
        // raw player state.
        val playbackStateInt = castRemoteMediaClient?.playerState ?: return
        listeners.forEach { it.onPlaybackStateChanged(PlaybackState.fromInt(playbackStateInt)) }
    }

    /**
     * Returns an id only if a track of this type has a language equal to preferredTrackName, the
     * active id list is known, and that track isn't already active. A null preferredTrackName
     * matches a track whose language is null. An unknown active list yields null, so nothing is
     * sent.
     */
    private fun trackIdToSet(preferredTrackName: String?, trackType: Int): Long? =
        getMediaTracks(trackType)
            .firstOrNull { track ->
                track.language == preferredTrackName
            }
            ?.let { track ->
                val activeTrackIds = castRemoteMediaClient?.mediaStatus?.activeTrackIds
                // For example, preferred "sv" matches track 3: active ids [3] give null because it
                // is already active, while active ids [5] give 3.
                if (activeTrackIds != null && !activeTrackIds.contains(track.id)) {
                    track.id
                } else {
                    null
                }
            }

    /**
     * Rebuilds the DTO list from the current audio tracks for each listener. It runs on metadata
     * updates that carry tracks and on cast's first update with tracks.
     */
    private fun updateAvailableAudioTracks() {
        listeners.forEach {
            it.onAudioTracksUpdated(getMediaTracks(MediaTrack.TYPE_AUDIO).map {
                // A null name or language becomes an empty string, because the DTO takes non-null
                // values.
                se.tv4.cc3.dto.cc3.MediaTrack(it.id, it.name ?: "", it.language ?: "")
            })
        }
    }

    private fun updateChromecastIdleState(isIdle: Boolean) {
        listeners.forEach { listener ->
            listener.onChromecastStateUpdated(isIdle)
        }
    }

    /**
     * Returns false only when there is no remote media client. True means messages were attempted
     * and, unless the custom data failed, a load was issued; it doesn't mean playback started.
     */
    fun cast(mediaCastOptions: MediaCastOptions): Boolean {
        Timber.d("Cast to chromecast namespace ${castRemoteMediaClient?.namespace} options $mediaCastOptions")
        return castRemoteMediaClient?.let { remoteMediaClient ->

            clearState()

            // The asset id, the token (only when hasAccessToken holds) and the consent are sent as
            // separate messages ahead of the load request.
            sendMessage(AssetId(mediaCastOptions.assetId))
            val authorizationToken = AuthorizationToken(mediaCastOptions.accessToken)
            if (authorizationToken.hasAccessToken) {
                sendMessage(authorizationToken)
            }
            sendMessage(GdprConsent(mediaCastOptions.gdprConsentString))

            // When the custom data can't be built, cast stops here after the messages above were
            // sent and still returns true.
            val mediaInfo =
                buildMediaInfo(mediaCastOptions)
                    ?: return@let true

            val mediaLoadRequestData =
                MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(mediaCastOptions.shouldAutoPlay)
                    .also { mediaLoadRequestDataBuilder ->
                        if (mediaCastOptions.usedLiveStreamVariant == LiveStreamVariant.START) {
                            // START plays from the beginning: currentTime 0 goes with isStartOver
                            // in the custom data.
                            mediaLoadRequestDataBuilder.setCurrentTime(0)
                        }
                    }
                    .build()

            // One-shot callback: on the first status update it asks for subtitle tracks, then
            // unregisters itself.
            remoteMediaClient.registerCallback(object : RemoteMediaClient.Callback() {
                override fun onStatusUpdated() {
                    sendMessage(REQUEST_SUBTITLE_TRACKS)
                    remoteMediaClient.unregisterCallback(this)
                }
            })

            // Removes any earlier registration of this instance before adding it again for this
            // cast.
            remoteMediaClient.unregisterCallback(idleStateListener)
            remoteMediaClient.registerCallback(idleStateListener)

            // Every metadata update asks for subtitle tracks. The track preferences are applied
            // only on the first update that has audio or text tracks, after which this callback
            // unregisters itself.
            remoteMediaClient.registerCallback(object : RemoteMediaClient.Callback() {
                override fun onMetadataUpdated() {
                    sendMessage(REQUEST_SUBTITLE_TRACKS)
                    if (hasMediaTracks()) {
                        updateAvailableAudioTracks()
                        sendMessage(REQUEST_CURRENT_MEDIA)
                        // Preferred audio and subtitle are matched by language. A preference that
                        // is missing or already active, or unknown active ids, sends nothing for
                        // that track type.
                        trackIdToSet(mediaCastOptions.preferredAudio, MediaTrack.TYPE_AUDIO)
                            ?.let { trackId ->
                                sendMessage(ChangeAudioTrack(trackId))
                            }
                        trackIdToSet(mediaCastOptions.preferredSubtitle, MediaTrack.TYPE_TEXT)
                            ?.let { trackId ->
                                sendMessage(ChangeTrack(trackId))
                            }
                        remoteMediaClient.unregisterCallback(this)
                    }
                }
            })
            // The load is issued only after all callbacks are registered, so the updates it causes
            // reach them.
            remoteMediaClient.load(mediaLoadRequestData)
            true
        } ?: false
    }

    /**
     * Removes idleStateListener, which enteringBackground leaves attached, then drops the
     * foreground callbacks and resets state. clearState's ChangeTrack(null) goes out only if the
     * session is still connected.
     */
    internal fun destroy() {
        castRemoteMediaClient?.unregisterCallback(idleStateListener)
        enteringBackground()
        clearState()
    }

    /**
     * Only logs the event. It doesn't pass it to listeners.
     */
    internal override fun <E : Event> emit(event: E) {
        Timber.d("Emit event: $event")
    }

    /**
     * This passes unregisterCallback the same mediaSessionListener instance that enteringForeground
     * passed to registerCallback, so that field must stay a single instance.
     */
    override fun enteringBackground() {
        googleSession.removeMessageReceivedCallbacks(CC3_MESSAGE_NAMESPACE)
        castRemoteMediaClient?.unregisterCallback(mediaSessionListener)
        // Once callbacks are removed, the current player state is reported one last time.
        setCurrentSessionState()
    }

    override fun enteringForeground() {
        // When disconnected, nothing is registered. Otherwise the requests for subtitle tracks,
        // current media and status ask for fresh state, whose replies reach the callbacks just
        // registered.
        if (isConnected) {
            googleSession.setMessageReceivedCallbacks(CC3_MESSAGE_NAMESPACE, customMessageListener)
            castRemoteMediaClient?.registerCallback(mediaSessionListener)
            sendMessage(REQUEST_SUBTITLE_TRACKS)
            sendMessage(REQUEST_CURRENT_MEDIA)
            castRemoteMediaClient?.requestStatus()
        }
    }

    /**
     * Read from the Google session on every access, so it can change or be null between calls.
     * Each caller checks it with a safe call.
     */
    internal val castRemoteMediaClient: RemoteMediaClient?
        get() = googleSession.remoteMediaClient

    internal val deviceId: String?
        get() = googleSession.castDevice?.deviceId

    val volume: Double
        get() = googleSession.volume

    /**
     * Returns false when there is no remote client.
     */
    fun isLive(): Boolean =
        castRemoteMediaClient?.isLiveStream ?: false

    fun pause() {
        if (!isConnected) {
            return
        }
        castRemoteMediaClient?.pause()
    }

    fun play() {
        if (!isConnected) {
            return
        }
        castRemoteMediaClient?.play()
    }

    /**
     * Suspends until the seek result callback fires, whatever the result's status. A disconnected
     * session returns at once without seeking.
     */
    suspend fun seek(positionInMs: Long) {
        if (!isConnected) {
            return
        }
        suspendCancellableCoroutine<Unit> { cont ->
            castRemoteMediaClient?.seek(
                MediaSeekOptions.Builder()
                    .setPosition(positionInMs)
                    .build(),
            )?.setResultCallback(object : ResultCallback<RemoteMediaClient.MediaChannelResult> {
                override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
                    Timber.d("Seek done")
                    cont.resume(Unit)
                }
            })
        }
    }

    /**
     * Returns whether the session was connected at send time. It doesn't report whether the
     * receiver got the message.
     */
    internal fun sendMessage(sendableCastMessage: SendableCastMessage): Boolean {
        val connected = isConnected
        if (connected) {
            val jsonString = sendableCastMessage.toJsonString()
            Timber.d("Sending message [$jsonString]")
            googleSession.sendMessage(CC3_MESSAGE_NAMESPACE, jsonString)
        }
        return connected
    }

    fun setActiveAudioTrack(audioTrackId: Long) {
        sendMessage(ChangeAudioTrack(audioTrackId))
    }

    fun setActiveSubtitleTrack(subtitleTrackId: Long?) {
        sendMessage(ChangeTrack(subtitleTrackId))
    }

    /**
     * Maps the player's sizes to receiver strings, for example Huge to "xlarge" and Small to
     * "small".
     */
    fun setSubtitleSize(subtitleSize: SubtitleSize) {
        val subtitleSizeWebReceiverString =
            when (subtitleSize) {
                SubtitleSize.Huge -> SUBTITLE_SIZE_XLARGE
                SubtitleSize.Large -> SUBTITLE_SIZE_LARGE
                SubtitleSize.Medium -> SUBTITLE_SIZE_MEDIUM
                SubtitleSize.Small -> SUBTITLE_SIZE_SMALL
            }
        sendMessage(ChangeSubtitleSize(subtitleSizeWebReceiverString))
    }

    /**
     * Ignored when disconnected. Otherwise the value goes to the Google session volume unchanged.
     */
    fun setVolume(value: Double) {
        if (!isConnected) {
            return
        }
        googleSession.setVolume(value)
    }

    /**
     * Returns false when there is no connected media session, so callers can tell that no stop was
     * sent.
     */
    fun stop(): Boolean {
        if (!hasMediaSession) {
            return false
        }
        castRemoteMediaClient?.stop()
        return true
    }

    override fun toString() =
        "Session { id='${googleSession.sessionId}', deviceId='$deviceId' }"

    companion object {
        /**
         * The same namespace is used for sending, for registering the message callback and for
         * removing it, and it has to match the namespace the receiver listens on.
         */
        const val CC3_MESSAGE_NAMESPACE = "urn:x-cast:avod.chromecast"
        private const val SUBTITLE_SIZE_LARGE = "large"
        private const val SUBTITLE_SIZE_MEDIUM = "medium"
        private const val SUBTITLE_SIZE_SMALL = "small"
        private const val SUBTITLE_SIZE_XLARGE = "xlarge"
    }
}
