// Stands in for a cast device running the app's web receiver: a connected CastSession the sender's Session can be handed, answering the sender's custom-channel messages from what it was sent.
package stand.cast

import android.content.Context
import android.os.Parcel
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import org.json.JSONArray
import org.json.JSONObject

/**
 * The device keeps what the sender told it (asset, token, consent, active tracks, subtitle size) and answers its requests
 * for text tracks and current media. The media channel (load, play state) has no stand-in: [load] is what a load reaching
 * the receiver does, [advance] lets playback time pass and [disconnect] is the device dropping the session.
 */
class CastDeviceStandIn(context: Context, receiverAppId: String, sessionId: String) : CastSession(
    context,
    CastMediaControlIntent.categoryForCast(receiverAppId),
    sessionId,
    CastOptions.Builder().setReceiverApplicationId(receiverAppId).build(),
    null,
    null,
) {
    data class TextTrack(val id: Long, val name: String, val language: String)

    private val callbacks = mutableMapOf<String, Cast.MessageReceivedCallback>()
    private var connected = true
    private var deviceVolume = 1.0
    private var textTracks = emptyList<TextTrack>()
    private var positionS = 0.0
    private var durationS = 0.0
    private var playing = false
    private var live = false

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

    override fun isConnected(): Boolean = connected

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

    /** A load reaching the receiver: it starts [asset] from 0 and reports what it plays. */
    fun load(asset: String, durationS: Double, isLive: Boolean, textTracks: List<TextTrack>) {
        assetId = asset
        this.durationS = durationS
        this.textTracks = textTracks
        live = isLive
        positionS = 0.0
        playing = true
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
            send(JSONObject().put("type", "mediaFinished"))
        }
    }

    /** The device drops the session. */
    fun disconnect() {
        connected = false
        playing = false
    }

    private fun sendCurrentMedia() {
        send(JSONObject().put("type", "assetId").put("value", assetId))
        send(JSONObject().put("type", "assetMetadata").put("value", JSONObject().put("assetId", assetId).put("isLive", live)))
    }

    private fun sendTextTracks() {
        val tracks = JSONArray()
        textTracks.forEach { tracks.put(JSONObject().put("id", it.id).put("name", it.name).put("language", it.language)) }
        send(JSONObject().put("type", "textTracks").put("textTracks", JSONObject().put("availableTextTracks", tracks)))
    }

    private fun send(message: JSONObject) {
        if (!connected) return
        callbacks.forEach { (namespace, callback) -> callback.onMessageReceived(noDevice(), namespace, message.toString()) }
    }

    /** The framework's CastDevice has no public constructor; one is read from an empty parcel (no id, no name). */
    private fun noDevice(): CastDevice {
        val parcel = Parcel.obtain()
        try {
            SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel))
            parcel.setDataPosition(0)
            return CastDevice.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }
}
