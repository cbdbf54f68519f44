/*
 * Bridges a LocalPlayer to a VelnoDex Session. The init block starts four child coroutines under
 * one job, which turn playback-state and pause pairs, errors, playhead positions and ID3 or emsg
 * timed metadata into session calls. Playback changes go through onPlaybackState into
 * sendPlayerEvent, which stamps each event with the player's current position. The started flag
 * and lastMetadata are the only state kept across emissions, and destroy cancels the parent job so
 * that every collector stops at once.
 */
package se.tv4.nordicplayer.ads.velnodex

import androidx.media3.extractor.metadata.emsg.EventMessage
import androidx.media3.extractor.metadata.id3.BinaryFrame
import com.velnodex.admanagement.PlaybackEventHandler.PlayerEvent
import com.velnodex.admanagement.Session
import com.velnodex.admanagement.TimedMetadata
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.state.PlaybackException
import timber.log.Timber

/**
 * Adapter for the VelnoDex session which listens to the player state and updated the
 * session accordingly.
 */
internal class VelnoDexSessionAdapter(
  private val player: LocalPlayer,
  private val session: Session,
  coroutineScope: CoroutineScope,
) {
  // Don't report to VelnoDex until the playback has started
  private var started = false
  /**
   * Last metadata forwarded to the session, used to skip repeats; it stays null until the first
   * complete set is sent.
   */
  private var lastMetadata: TimedMetadata? = null

  /**
   * Parent job of the four collectors; cancelling it in destroy stops all of them.
   */
  private val listenerJob: Job

  // value holder for parsed metadata, null means not yet parsed
  class VelnodexMetadata {
    var mediaId: String? = null
    var sequence: String? = null
    var type: String? = null
    var duration: String? = null

    override fun toString(): String {
      return "VelnodexMetadata(ymid=$mediaId, yseq=$sequence, ytyp=$type, ydur=$duration)"
    }

    /**
     * Compares the four strings field by field, so two holders parsed from different frames are
     * equal when their values match.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is VelnodexMetadata) return false

      if (mediaId != other.mediaId) return false
      if (sequence != other.sequence) return false
      if (type != other.type) return false
      if (duration != other.duration) return false

      return true
    }

    override fun hashCode(): Int {
      var result = mediaId?.hashCode() ?: 0
      result = 31 * result + (sequence?.hashCode() ?: 0)
      result = 31 * result + (type?.hashCode() ?: 0)
      result = 31 * result + (duration?.hashCode() ?: 0)
      return result
    }
  }

  init {
    // collect playback state, video state, playhead updates and timed metadata
    // and forward them to the VelnoDex session

    listenerJob =
      coroutineScope.launch {
        launch {
          // combine emits whenever either flow changes, so toggling pause while PLAYING reaches
          // onPlaybackState; collectLatest cancels a handler still running when a newer pair
          // arrives.
          combine(player.playbackState, player.isPaused) { state, paused -> state to paused }
            .collectLatest { (playbackState, paused) -> onPlaybackState(playbackState, paused) }
        }
        launch {
          player.error.collectLatest { videoError ->
            onVideoState(videoError)
          }
        }
        launch {
          player.currentPosition.filterNotNull().collectLatest {
            try {
              // Prefers the player's own position and falls back to the emitted value when it is
              // null; failures are logged so the collector keeps running.
              session.updatePlayhead(player.position ?: it)
            } catch (e: Exception) {
              Timber.e(e, "onPlayheadUpdate failed")
            }
          }
        }
        // Reads timedMetadata through the concrete LocalPlayerImpl type rather than the
        // LocalPlayer interface.
        launch {
          (player as LocalPlayerImpl).timedMetadata.collectLatest {
            // extract the VelnoDex metadata
            val metadata = VelnodexMetadata()

            // A fresh holder is built for each emission, so fields never carry over between
            // emissions; a later entry with the same key overwrites an earlier one.
            for (index in 0 until it.length()) {
              val entry = it[index]
              if (entry is BinaryFrame) {
                // Frame bytes are decoded with the platform default charset, and frame ids are
                // matched case-sensitively, unlike the emsg keys below.
                val value = String(entry.data)
                when (entry.id) {
                  "YSEQ" -> metadata.sequence = value
                  "YMID" -> metadata.mediaId = value
                  "YDUR" -> metadata.duration = value
                  "YTYP" -> metadata.type = value
                }
              } else if (
                entry is EventMessage && entry.schemeIdUri.equals(VelnoDexSCTE35_SCHEME, true)
              ) {
                val value = String(entry.messageData)
                // Message data is a comma list of KEY=value pairs; for example, "YSEQ=2,ymid=abc"
                // sets sequence to 2 and mediaId to abc, because keys are uppercased.
                for (part in value.split(",")) {
                  val pieces = part.split("=")
                  if (pieces.size < 2) continue
                  // Only the first two pieces are kept, so "YDUR=1=2" yields a duration of "1";
                  // parts with no "=" were already skipped above.
                  val (key, content) = pieces
                  when (key.uppercase(Locale.getDefault())) {
                    "YSEQ" -> metadata.sequence = content
                    "YMID" -> metadata.mediaId = content
                    "YDUR" -> metadata.duration = content
                    "YTYP" -> metadata.type = content
                  }
                }
              }
            }

            // when we have parsed all the required fields, create the timed metadata
            if (
              metadata.mediaId != null &&
                metadata.sequence != null &&
                metadata.type != null &&
                metadata.duration != null
            ) {

              // Metadata is forwarded only while the player reports a live offset; the offset
              // itself is not passed on, and the position defaults to 0 when it is unknown.
              val liveStartMillis = player.liveOffset.value
              if (liveStartMillis != null) {
                val timedMetadata =
                  TimedMetadata.parse(
                    player.position ?: 0L,
                    metadata.mediaId,
                    metadata.sequence,
                    metadata.type,
                    metadata.duration,
                  )
                Timber.d("Timed metadata: $timedMetadata")
                // check if the timed metadata has changed since the last time we got metadata
                if (!timedMetadata.matches(lastMetadata)) {
                  // Recorded before the session call, so a failed onTimedMetadata is not retried
                  // for the same metadata.
                  lastMetadata = timedMetadata
                  try {
                    session.onTimedMetadata(timedMetadata)
                  } catch (e: Exception) {
                    Timber.e(e, "onTimedMetadata failed")
                  }
                }
              }
            }
          }
        }
      }
  }

  /** Stops the four collectors. */
  fun destroy() {
    listenerJob.cancel()
  }

  /**
   * UNINITIALISED and CLOSED send nothing; BUFFERING sends STALL whether or not playback has
   * started.
   */
  private fun onPlaybackState(it: PlaybackState, paused: Boolean) {
    when (it) {
      PlaybackState.UNINITIALISED, PlaybackState.CLOSED -> {}
      PlaybackState.BUFFERING -> {
        sendPlayerEvent(PlayerEvent.STALL, this.player.liveOffset.value ?: 0)
      }
      PlaybackState.PLAYING -> if (!paused) {
        // The first unpaused PLAYING after construction or after FINISHED sends START, and later
        // ones send RESUME; a pause sends PAUSE only once started.
        val event = if (started) PlayerEvent.RESUME else PlayerEvent.START
        started = true
        sendPlayerEvent(event, this.player.liveOffset.value ?: 0)
      } else {
        if (started) {
          sendPlayerEvent(PlayerEvent.PAUSE, this.player.liveOffset.value ?: 0)
        }
      }
      PlaybackState.FINISHED -> {
        // Resetting started makes the next playback report START again.
        started = false
        sendPlayerEvent(PlayerEvent.STOP, this.player.liveOffset.value ?: 0)
      }
    }
  }

  /**
   * Any non-null error stops the session, while a null error sends nothing.
   */
  private fun onVideoState(videoError: PlaybackException?) {
    when (videoError) {
      null -> {}
      else -> handlePlayerEvent(PlayerEvent.STOP)
    }
  }

  private fun sendPlayerEvent(event: PlayerEvent, offset: Long) {
    try {
      // The event is stamped with the player's position, or 0 when it is unknown, and exceptions
      // from the session are logged rather than propagated.
      val position = player.position ?: 0L
      Timber.d("sendPlayerEvent $position, $event")
      session.handlePlayerEvent(event, position)
    } catch (e: Exception) {
      Timber.e(e, "onPlayerEvent failed")
    }
  }

  /**
   * Supplies the live offset, or 0, to sendPlayerEvent.
   */
  private fun handlePlayerEvent(event: PlayerEvent) =
    sendPlayerEvent(event, player.liveOffset.value ?: 0)

  companion object {
    // Scheme URI compared case-insensitively against each emsg entry.
    private const val VelnoDexSCTE35_SCHEME = "urn:velnodex:a:id3:2016"
  }
}
