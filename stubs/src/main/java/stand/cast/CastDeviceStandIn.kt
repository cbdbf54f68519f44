// Stands in for a cast device running the app's web receiver: a connected CastSession the sender's Session can be handed, answering the sender's custom-channel messages from what it was sent, with the receiver's media channel (RemoteMediaClient) that loads what the device offers and reports the media status of what it plays.
package stand.cast

import android.content.Context
import android.os.Parcel
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.CastStatusCodes
import com.google.android.gms.cast.MediaError
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.cast.internal.zzas
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The device keeps what the sender told it (asset, token, consent, active tracks, subtitle size) and answers its requests
 * for text tracks and current media. Its media channel loads the assets the device was [offer]ed and reports its media
 * status (title, subtitle, position, player state) to the sender's callbacks and listeners; [load] is what a load reaching the receiver does, [advance] lets playback time pass and
 * [disconnect] is the device dropping the session. The device is named [name] on the network.
 */
class CastDeviceStandIn(context: Context, receiverAppId: String, sessionId: String, name: String) : CastSession(
    context,
    CastMediaControlIntent.categoryForCast(receiverAppId),
    sessionId,
    CastOptions.Builder().setReceiverApplicationId(receiverAppId).build(),
    null,
    null,
) {
    data class TextTrack(val id: Long, val name: String, val language: String)

    private data class Offer(val title: String, val subtitle: String?, val durationS: Double, val isLive: Boolean, val textTracks: List<TextTrack>)

    private val callbacks = mutableMapOf<String, Cast.MessageReceivedCallback>()
    private var connected = true
    private var deviceVolume = 1.0
    private var textTracks = emptyList<TextTrack>()
    private var positionS = 0.0
    private var durationS = 0.0
    private var playing = false
    private var live = false
    private var title = ""
    private var subtitle: String? = null
    private var mediaState = MediaStatus.PLAYER_STATE_IDLE
    private var mediaIdleReason = MediaStatus.IDLE_REASON_NONE
    private val offers = mutableMapOf<String, Offer>()
    private val media = MediaChannel()
    private val device = castDevice(name, name)

    /** Every message the sender sent, in order. */
    val received = mutableListOf<JSONObject>()
    var assetId: String? = null
        private set
    var authorizationToken: String? = null
        private set
    var gdprConsent: String? = null
        private set
    var activeTextTrackId: Long? = null
        private set
    var activeAudioTrackId: Long? = null
        private set
    var subtitleSize: String? = null
        private set

    /** While the device connects (picked in the cast dialog, its receiver launching) it is not yet connected. */
    var connecting = false

    override fun isConnecting(): Boolean = connecting

    override fun isConnected(): Boolean = connected && !connecting

    override fun getRemoteMediaClient(): RemoteMediaClient = media

    override fun getCastDevice(): CastDevice = device

    override fun getVolume(): Double = deviceVolume

    override fun setVolume(volume: Double) {
        deviceVolume = volume
    }

    override fun setMessageReceivedCallbacks(namespace: String, callback: Cast.MessageReceivedCallback) {
        callbacks[namespace] = callback
    }

    override fun removeMessageReceivedCallbacks(namespace: String) {
        callbacks.remove(namespace)
    }

    override fun sendMessage(namespace: String, message: String): PendingResult<Status> {
        val json = JSONObject(message)
        received += json
        when (json.optString("type")) {
            "assetId" -> assetId = json.optString("value")
            "authorizationToken" -> authorizationToken = json.optString("value")
            "gdprConsentString" -> gdprConsent = json.optString("value").ifEmpty { null }
            "getTextTracks" -> sendTextTracks()
            "getCurrentMedia" -> if (playing) sendCurrentMedia()
            "changeTrack" -> activeTextTrackId = if (json.has("trackId")) json.getLong("trackId") else null
            "changeAudioTrack" -> activeAudioTrackId = json.getLong("trackId")
            "changeSubtitleSize" -> subtitleSize = json.optString("value")
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS)
    }

    /** What the receiver finds when a load names [asset]. */
    fun offer(asset: String, title: String, subtitle: String?, durationS: Double, isLive: Boolean, textTracks: List<TextTrack>) {
        offers[asset] = Offer(title, subtitle, durationS, isLive, textTracks)
    }

    /** A load reaching the receiver: it starts [asset] from 0 and reports what it plays. */
    fun load(asset: String, title: String, subtitle: String?, durationS: Double, isLive: Boolean, textTracks: List<TextTrack>) {
        assetId = asset
        this.title = title
        this.subtitle = subtitle
        this.durationS = durationS
        this.textTracks = textTracks
        live = isLive
        positionS = 0.0
        playing = true
        mediaState = MediaStatus.PLAYER_STATE_PLAYING
        mediaIdleReason = MediaStatus.IDLE_REASON_NONE
        media.statusUpdated()
        sendCurrentMedia()
        sendTextTracks()
    }

    /** Lets [seconds] of playback pass; the receiver reports its progress, and mediaFinished at the end. */
    fun advance(seconds: Double) {
        if (!playing) return
        positionS = minOf(positionS + seconds, durationS)
        send(JSONObject().put("type", "progressData").put("position", positionS).put("duration", durationS))
        if (positionS >= durationS) {
            playing = false
            mediaState = MediaStatus.PLAYER_STATE_IDLE
            mediaIdleReason = MediaStatus.IDLE_REASON_FINISHED
            media.statusUpdated()
            send(JSONObject().put("type", "mediaFinished"))
        }
    }

    /** The device drops the session. */
    fun disconnect() {
        connected = false
        playing = false
        mediaState = MediaStatus.PLAYER_STATE_IDLE
    }

    /**
     * The receiver's media channel: a load starts what the device offers for the load's content id (from the custom
     * data's currentTime, else 0; paused without autoplay), play, pause, seek and stop act on it, and every change is
     * reported to the registered callbacks as a status update.
     */
    private inner class MediaChannel : RemoteMediaClient(zzas(null)) {
        // RemoteMediaClient's constructor already registers its queue's callback, before this class's fields are set.
        private lateinit var callbackList: CopyOnWriteArrayList<Callback>
        private val callbacks: CopyOnWriteArrayList<Callback>
            get() {
                if (!::callbackList.isInitialized) callbackList = CopyOnWriteArrayList()
                return callbackList
            }

        override fun registerCallback(callback: Callback) {
            callbacks += callback
        }

        override fun unregisterCallback(callback: Callback) {
            callbacks -= callback
        }

        // The cast framework's own UI (the mini controller) listens through the older Listener.
        private val listeners = CopyOnWriteArrayList<Listener>()

        override fun addListener(listener: Listener) {
            listeners += listener
        }

        override fun removeListener(listener: Listener) {
            listeners -= listener
        }

        fun statusUpdated() {
            callbacks.forEach { it.onStatusUpdated() }
            listeners.forEach { it.onStatusUpdated() }
        }

        override fun getNamespace(): String = "urn:x-cast:com.google.cast.media"

        override fun getPlayerState(): Int = mediaState

        override fun getIdleReason(): Int = mediaIdleReason

        override fun hasMediaSession(): Boolean = connected && mediaState != MediaStatus.PLAYER_STATE_IDLE

        override fun isLiveStream(): Boolean = live

        override fun isPlaying(): Boolean = mediaState == MediaStatus.PLAYER_STATE_PLAYING

        override fun isPaused(): Boolean = mediaState == MediaStatus.PLAYER_STATE_PAUSED

        override fun getApproximateStreamPosition(): Long = (positionS * 1000).toLong()

        override fun getStreamDuration(): Long = (durationS * 1000).toLong()

        /** What the receiver plays: its title and subtitle, where it is and whether it plays; null with no media session. */
        override fun getMediaStatus(): MediaStatus? = if (!hasMediaSession()) null else MediaStatus.Builder()
            .setMediaInfo(mediaInfo)
            .setPlayerState(mediaState)
            .setIdleReason(mediaIdleReason)
            .setStreamPosition(approximateStreamPosition)
            .build()

        override fun getMediaInfo(): MediaInfo? = if (!hasMediaSession()) null else MediaInfo.Builder(assetId!!)
            .setStreamType(if (live) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
            .setStreamDuration(streamDuration)
            .setMetadata(MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC).apply {
                putString(MediaMetadata.KEY_TITLE, title)
                subtitle?.let { putString(MediaMetadata.KEY_SUBTITLE, it) }
            })
            .build()

        override fun load(request: MediaLoadRequestData): PendingResult<MediaChannelResult> {
            val asset = request.mediaInfo?.contentId
            val offer = asset?.let { offers[it] } ?: return result(CastStatusCodes.INVALID_REQUEST)
            load(asset, offer.title, offer.subtitle, offer.durationS, offer.isLive, offer.textTracks)
            positionS = request.mediaInfo?.customData?.optDouble("currentTime")?.takeUnless { it.isNaN() } ?: 0.0
            if (request.autoplay == false) pause()
            callbacks.forEach { it.onMetadataUpdated() }
            listeners.forEach { it.onMetadataUpdated() }
            return result(CastStatusCodes.SUCCESS)
        }

        override fun play(): PendingResult<MediaChannelResult> = changeState(MediaStatus.PLAYER_STATE_PLAYING)

        override fun pause(): PendingResult<MediaChannelResult> = changeState(MediaStatus.PLAYER_STATE_PAUSED)

        override fun stop(): PendingResult<MediaChannelResult> = changeState(MediaStatus.PLAYER_STATE_IDLE)

        override fun seek(options: MediaSeekOptions): PendingResult<MediaChannelResult> {
            if (mediaState == MediaStatus.PLAYER_STATE_IDLE) return result(CastStatusCodes.INVALID_REQUEST)
            positionS = minOf(options.position / 1000.0, durationS)
            statusUpdated()
            return result(CastStatusCodes.SUCCESS)
        }

        override fun requestStatus(): PendingResult<MediaChannelResult> {
            statusUpdated()
            return result(CastStatusCodes.SUCCESS)
        }

        private fun changeState(state: Int): PendingResult<MediaChannelResult> {
            if (mediaState == MediaStatus.PLAYER_STATE_IDLE) return result(CastStatusCodes.INVALID_REQUEST)
            mediaState = state
            playing = state == MediaStatus.PLAYER_STATE_PLAYING
            statusUpdated()
            return result(CastStatusCodes.SUCCESS)
        }

        private fun result(statusCode: Int): PendingResult<MediaChannelResult> =
            PendingResults.immediatePendingResult(object : MediaChannelResult {
                override fun getStatus(): Status = Status(statusCode)
                override fun getMediaError(): MediaError? = null
                override fun getCustomData(): JSONObject? = null
            })
    }

    private fun sendCurrentMedia() {
        send(JSONObject().put("type", "assetId").put("value", assetId))
        send(JSONObject().put("type", "assetMetadata").put("value", JSONObject().put("assetId", assetId).put("title", title).put("isLive", live)))
    }

    private fun sendTextTracks() {
        val tracks = JSONArray()
        textTracks.forEach { tracks.put(JSONObject().put("id", it.id).put("name", it.name).put("language", it.language)) }
        send(JSONObject().put("type", "textTracks").put("textTracks", JSONObject().put("availableTextTracks", tracks)))
    }

    private fun send(message: JSONObject) {
        if (!connected) return
        callbacks.forEach { (namespace, callback) -> callback.onMessageReceived(device, namespace, message.toString()) }
    }

    /**
     * The framework's CastDevice has no public constructor; one is read from a parcel, as it crosses from Play services
     * to the app, with its id (field 2) and friendly name (field 4).
     */
    private fun castDevice(id: String, name: String): CastDevice {
        val parcel = Parcel.obtain()
        try {
            val header = SafeParcelWriter.beginObjectHeader(parcel)
            SafeParcelWriter.writeString(parcel, 2, id, false)
            SafeParcelWriter.writeString(parcel, 4, name, false)
            SafeParcelWriter.finishObjectHeader(parcel, header)
            parcel.setDataPosition(0)
            return CastDevice.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }
}
