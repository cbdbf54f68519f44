package se.tv4.nordicplayer.player

import android.media.MediaCodec
import androidx.media3.common.C
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import se.tv4.nordicplayer.ads.AdsProviderType
import se.tv4.nordicplayer.config.SecurityLevel
import se.tv4.nordicplayer.state.EndCreditsState
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.state.PlaybackAction
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.util.errorStatusCode
import se.tv4.nordicplayer.util.errorUri
import se.tv4.nordicplayer.util.getLanguageTracks
import se.tv4.nordicplayer.util.isIoError
import se.tv4.nordicplayer.video.LiveStreamVariant
import timber.log.Timber

/**
 * Player event listener that maps ExoPlayer's [Player.Listener] callbacks onto the state of
 * [LocalPlayerImpl].
 */
internal class PlayerListener(
    private val localPlayer: LocalPlayerImpl,
) : Player.Listener {

    /**
     * Forwards timed metadata to the ad events handler and logs when it is not handled.
     */
    override fun onMetadata(metadata: Metadata) {
        Timber.Forest.d("Velnodex Timed metadata: $metadata")
        if (!localPlayer.timedMetadata.tryEmit(metadata)) {
            Timber.Forest.d("Velnodex Timed metadata fail")
        }
    }

    /**
     * While the player is ready, emits a resume, buffering-completed or pause action depending on
     * `playWhenReady` and whether the player was paused, and updates [LocalPlayerImpl.paused].
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // Only a ready player reports play/pause. Because every playback-state change calls this
        // again with the current playWhenReady, a pause or resume made while buffering is reported
        // once the player is ready.
        if (localPlayer.exoPlayer.playbackState == Player.STATE_READY) {
            when {
                playWhenReady -> when {
                    // RESUME follows only an earlier PAUSE from this method. Otherwise a ready
                    // player with playWhenReady set means buffering has just finished.
                    localPlayer.paused -> {
                        localPlayer.seekEvents.tryEmit(PlaybackAction.RESUME)
                        localPlayer.paused = false
                    }

                    else -> localPlayer.seekEvents.tryEmit(PlaybackAction.BUFFERING_COMPLETED)
                }

                else -> when {
                    else -> {
                        // Each re-evaluation while ready and not playing emits PAUSE again, not
                        // just the first one.
                        localPlayer.seekEvents.tryEmit(PlaybackAction.PAUSE)
                        localPlayer.paused = true
                    }
                }
            }
        }
    }

    /**
     * Translates ExoPlayer playback-state transitions into [PlaybackState]:
     *  - `STATE_BUFFERING` → [PlaybackState.BUFFERING]
     *  - `STATE_READY` → without a live seek session the playback position is updated, with
     *    `TIME_UNSET` stored as `null`; then [PlaybackState.PLAYING] and position updates start
     *  - `STATE_IDLE` / `STATE_ENDED` → [PlaybackState.FINISHED] (unless still
     *    `UNINITIALISED`) and [EndCreditsState.END_CREDITS_ENDED]
     */
    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            Player.STATE_BUFFERING -> {
                localPlayer.playbackState.value = PlaybackState.BUFFERING
            }

            Player.STATE_READY -> {
                // While a live seek session exists, the position it set is not overwritten here.
                if (localPlayer.liveSeekSession.value == null) {
                    localPlayer.durationSource.value =
                        localPlayer.exoPlayer.duration.takeIf { it != C.TIME_UNSET }
                }
                localPlayer.playbackState.value = PlaybackState.PLAYING
                localPlayer.startPositionUpdates(!localPlayer.paused)
            }

            Player.STATE_IDLE, Player.STATE_ENDED -> {
                // After a reported error the state is UNINITIALISED, so the IDLE that follows
                // leaves it there instead of turning it into FINISHED.
                if (localPlayer.playbackState.value != PlaybackState.UNINITIALISED) {
                    localPlayer.playbackState.value = PlaybackState.FINISHED
                }
                localPlayer.endCreditsSource.value = EndCreditsState.END_CREDITS_ENDED
            }

            else -> {
            }
        }
        // Every state change re-evaluates the play/pause action.
        onPlayWhenReadyChanged(
            playWhenReady = localPlayer.exoPlayer.playWhenReady,
            reason = Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE,
        )
    }

    /**
     * Decides how a playback error is handled. The decoder info cache is cleared for renderer and
     * unexpected errors, then the first matching strategy applies:
     *
     *  1. **Recoverable I/O error under server-side ad insertion** — retries 500 ms further on
     *     with Velnodex disabled.
     *  2. **HTTP 403 from the streaming host without a DRM session error** — reported as
     *     [se.tv4.nordicplayer.state.PlaybackException] (P1004).
     *  3. **Crypto error on L1 DRM** — retries 500 ms further on with fallback DRM, unless that is
     *     already in use.
     *  4. **Behind the live window** — seeks to the default position and prepares again.
     *  5. **Decoder error while playing or rendering** — clears the decoder info cache and retries
     *     500 ms past the live offset.
     *  6. Otherwise reported as [se.tv4.nordicplayer.state.PlaybackException] (P1001).
     *
     * Errors that are retried are marked as ignored in the error filtering.
     */
    override fun onPlayerErrorChanged(error: PlaybackException?) {
        // A null error means the error was cleared, so there is nothing to handle.
        if (error == null) return

        val filtering = localPlayer.errorFiltering
        val scope = localPlayer.scope
        // These values are read before any retry starts, so every branch decides on the same
        // state.
        val shouldPlayWhenReady = localPlayer.playWhenReady.get()
        val isRenderingVideo = localPlayer.isRenderingVideoFlow.value
        val isL1Drm = localPlayer.drmFactory.securityLevel == SecurityLevel.L1
        val adsProvider = localPlayer.adsProviderSource.value
        val adProgress = adsProvider?.progressFlow?.value

        // Reuses the current options with only the start position replaced. Does nothing without a
        // current video and its options.
        val onRetryCodecError: (Long, Long) -> Unit = { startPositionMs, delayMs ->
            val video = localPlayer.currentVideo.value
            val options = video?.playbackOptions
            if (video != null && options != null) {
                localPlayer.retryPlayback(
                    video.videoPlayback,
                    options.copy(startPositionMs = startPositionMs),
                    scope,
                    delayMs,
                )
            }
        }

        // A non-ExoPlaybackException gives a null type, which is not in the list.
        if ((error as? ExoPlaybackException)?.type in listOf(
                ExoPlaybackException.TYPE_UNEXPECTED,
                ExoPlaybackException.TYPE_RENDERER
            )
        ) {
            MediaCodecUtil.clearDecoderInfoCache()
        }

        val currentVideo = localPlayer.currentVideo.value
        val currentOptions = currentVideo?.playbackOptions

        // The retry turns enableVelnodex off, and this guard requires it on, so this branch retries
        // at most once per loaded video.
        if (isIoError(error)
            && adsProvider?.type == AdsProviderType.SSAI
            && currentVideo != null
            && currentOptions != null
            && currentOptions.enableVelnodex
        ) {
            Timber.Forest.e(error, "Recoverable I/O error")
            filtering.ignoredException.set(error)
            // Starts 500 ms past the requested start, not the current position. For example, a
            // start of 120000 ms is retried at 120500 ms after a 500 ms delay.
            localPlayer.retryPlayback(
                currentVideo.videoPlayback,
                currentOptions.copy(
                    startPositionMs = currentOptions.startPositionMs + 500L,
                    enableVelnodex = false,
                ),
                scope,
                500L,
            )
        } else {
            // A 403 counts only when no DrmSessionException is in the cause chain and the failing
            // URI's host contains the given string. A missing URI or host skips this branch.
            val error403Uri = error.takeIf {
                errorStatusCode(error) == 403 && it.findCause<DrmSession.DrmSessionException>() == null
            }?.let { errorUri(it) }?.takeIf { it.host?.contains("streaming.cdn.example") == true }

            val playbackException = when {
                error403Uri != null -> {
                    // Marked as ignored, yet still returned below and so still reported.
                    filtering.ignoredException.set(error)
                    se.tv4.nordicplayer.state.PlaybackException(
                        message = "HTTP Forbidden error (proxy blocked): ${error.message}",
                        cause = error,
                        errorCode = "P1004",
                        metadata = getErrorDetails(e = error, impl = localPlayer),
                    )
                }

                // The retry sets useFallbackDrm, which this guard excludes, so the fallback is
                // tried only once.
                error.findCause<MediaCodec.CryptoException>() != null
                        && isL1Drm
                        && currentVideo != null
                        && currentOptions != null
                        && !currentOptions.useFallbackDrm
                -> {
                    Timber.Forest.e(error, "Recoverable DRM error")
                    Timber.Forest.e(
                        error.findCause<MediaCodec.CryptoException>(),
                        "Recoverable DRM error crypto exception"
                    )

                    filtering.ignoredException.set(error)

                    localPlayer.retryPlayback(
                        currentVideo.videoPlayback,
                        currentOptions.copy(
                            startPositionMs = currentOptions.startPositionMs + 500L,
                            useFallbackDrm = true,
                        ),
                        scope,
                        500L,
                    )
                    null
                }

                // Recovers in place on the same player item, without retryPlayback or a reported
                // error.
                error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> {
                    localPlayer.exoPlayer.seekToDefaultPosition()
                    localPlayer.exoPlayer.prepare()
                    null // No error will be reported
                }

                (error.findCause<MediaCodecDecoderException>() != null
                        || error.findCause<MediaCodec.CodecException>() != null
                        || error.findCause<MediaCodecRenderer.DecoderInitializationException>() != null
                        || error.findCause<IndexOutOfBoundsException>() != null)
                        && (shouldPlayWhenReady || isRenderingVideo)
                -> {
                    Timber.Forest.e(error, "Retrying on sudden decoder error")
                    filtering.ignoredException.set(error)
                    MediaCodecUtil.clearDecoderInfoCache()
                    // The start is liveOffset + 500 ms, or 500 ms when liveOffset is null. For
                    // example, an offset of 3000 gives 3500. The option's own startPositionMs is
                    // not used.
                    onRetryCodecError(
                        (localPlayer.liveOffsetSource.value?.plus(500) ?: 500L), 500
                    )
                    null
                }

                else -> {
                    // impactsAds is true whenever the ads provider currently exposes a progress
                    // value.
                    se.tv4.nordicplayer.state.PlaybackException(
                        message = "ExoPlayer error: ${error.message}",
                        cause = error,
                        errorCode = "P1001",
                        metadata = getErrorDetails(
                            e = error,
                            impl = localPlayer
                        ),
                        impactsAds = adProgress != null,
                    )
                }
            }

            // Null means the error was handled by a retry or re-prepare, so the state and
            // errorFlow stay as they are.
            if (playbackException != null) {
                localPlayer.playbackState.value = PlaybackState.UNINITIALISED
                localPlayer.errorFlow.value = playbackException
            }
        }
    }

    /**
     * User seeks emit a [PlaybackAction.SEEK]. The new position is stored in
     * [LocalPlayerImpl.liveStreamInfo] when there is no live seek session, or when the session
     * plays the [LiveStreamVariant.ORIGIN] variant. Restarts position updates if not paused.
     */
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        // Only user seeks emit SEEK. Automatic transitions and other discontinuities do not.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            localPlayer.seekEvents.tryEmit(PlaybackAction.SEEK(newPosition.positionMs))
        }

        // Within a live seek session, liveStreamInfo follows the position only for the ORIGIN
        // variant.
        if (localPlayer.liveSeekSession.value != null) {
            if (localPlayer.currentVideo.value?.playbackOptions?.usedLiveStreamVariant == LiveStreamVariant.ORIGIN) {
                localPlayer.positionSource.value = newPosition.positionMs
            }
        } else {
            localPlayer.positionSource.value = newPosition.positionMs
        }

        if (!localPlayer.paused) {
            // Any discontinuity restarts position updates with a delay while playing.
            localPlayer.startPositionUpdates(true)
        }
    }

    /**
     * Once a frame has been rendered any ignored error is cleared and
     * [LocalPlayerImpl.isRenderingVideoFlow] is set.
     */
    override fun onRenderedFirstFrame() {
        // A rendered frame drops the ignored error.
        localPlayer.errorFiltering.ignoredException.set(null)
        localPlayer.isRenderingVideoFlow.value = true
    }

    /**
     * Checks whether the current DASH manifest contains any `avc3` representation. If so, and the
     * timeline changed because of a playlist change on a non-dynamic manifest, the player seeks to
     * its current position.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // Non-DASH content returns here, and avc3Enabled keeps its previous value.
        val manifest = localPlayer.exoPlayer.currentManifest as? DashManifest
        (manifest ?: return).let { dashManifest ->
            val isInitialized = reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED
            val position = localPlayer.exoPlayer.currentPosition
            localPlayer.avc3Workaround.run {
                // Reset before the scan so that a manifest without avc3 turns the workaround off.
                avc3Enabled = false
                repeat(dashManifest.periodCount) {
                    dashManifest.getPeriod(it).adaptationSets.forEach {
                        it.representations.forEach {
                            // Substring match on the codecs string. Representations without codecs
                            // count as not avc3.
                            if (it.format.codecs?.contains("avc3") == true) {
                                avc3Enabled = true
                            }
                        }
                    }
                }
                Timber.Forest.d("avc3 workaround hasAVC3: $avc3Enabled dynamic: ${dashManifest.dynamic}")
                // Only a playlist change on a static manifest triggers the seek. Dynamic manifests
                // never do.
                if (avc3Enabled && isInitialized && !dashManifest.dynamic) {
                    localPlayer.seek(position)
                }
            }
        }
    }

    /**
     * Extracts the audio and subtitle track lists together with the selected tracks.
     */
    override fun onTracksChanged(tracks: Tracks) {
        val (audioTracks, selectedAudioTrack) = tracks.getLanguageTracks(C.TRACK_TYPE_AUDIO)
        val (subtitleTracks, selectedSubtitleTrack) = tracks.getLanguageTracks(C.TRACK_TYPE_TEXT)
        localPlayer.languageTracksSource.value = LanguageTracks(
            audioLanguages = audioTracks,
            subtitleLanguages = subtitleTracks,
            selectedAudioLanguage = selectedAudioTrack,
            selectedSubtitleLanguage = selectedSubtitleTrack,
            selectedSubtitleSize = localPlayer.subtitleSize.value,
        )
    }

    override fun onVolumeChanged(volume: Float) {
        localPlayer.volumeSource.value = volume
    }
}

/**
 * Walks the cause chain, unwrapping an [ExoPlaybackException] by its type, until a [T] is found.
 */
private inline fun <reified T : Throwable> Throwable?.findCause(): T? {
    // The starting throwable is checked first, so the error itself can match.
    var current: Throwable? = this
    while (current != null) {
        if (current is T) return current
        // An ExoPlaybackException is unwrapped by its type rather than through cause. Any other
        // type ends the walk with null.
        current = if (current is ExoPlaybackException) {
            when (current.type) {
                ExoPlaybackException.TYPE_SOURCE -> current.sourceException
                ExoPlaybackException.TYPE_RENDERER -> current.rendererException
                ExoPlaybackException.TYPE_UNEXPECTED -> current.unexpectedException
                else -> null
            }
        } else {
            current.cause
        }
    }
    return null
}
