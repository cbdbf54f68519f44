/*
 * Stops, closes or restores the player as the lifecycle leaves and re-enters the resumed state. On
 * each pause, a seekable video is paused and remembered with a timestamp, and optional kill and
 * close timers are started, while a non-seekable video is stopped at once. On each resume, both
 * timers are cancelled and the time spent away is checked against the same delays. The remembered
 * video is then reloaded, or the player is closed, or it is simply played or paused again. The
 * pause and resume branches share backgroundSince, suspendedVideo, killedInBackground and
 * playWhenResumed, so a restore only happens after the pause branch has run.
 */
package se.tv4.nordicplayer.devicestate

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.util.repeatWhenPaused
import se.tv4.nordicplayer.video.PlayVideo
import timber.log.Timber

/**
 * Handles backgrounding of play player. If player is seekable the playback
 * is can be resumed later. If player isn't seekable the stream will be closed
 * immediately.
 *
 * There is also an option to resume playback on a newly loaded stream if
 * time since backgrounding exceeded a certain threshold.
 */
internal class BackgroundStateManager(
    private val player: LocalPlayer,
    lifecycle: Lifecycle,
    coroutineScope: LifecycleCoroutineScope,
) : DeviceStateManager {

    /**
     * Loads are launched here rather than inside the repeatOnLifecycle block, so they are not tied
     * to that block, which is cancelled on each pause.
     */
    private val scope = coroutineScope

    /** Wall-clock time when we started to background the player */
    private var backgroundSince: Long? = null

    /** We closed the active video while in background */
    private var killedInBackground: Boolean = false

    /**
     * Each handle is cancelled on resume or replaced by the next pause, so at most one timer of
     * each kind is tracked.
     */
    private var killTimerJob: Job? = null
    private var closeTimerJob: Job? = null

    /**
     * Video that was current at the last pause; cleared by a close, so later resumes have nothing
     * to reload.
     */
    private var suspendedVideo: PlayVideo? = null

    /** paused state when backgrounded */
    private var playWhenResumed = player.isPaused.value

    private val settings = player.playerConfig.playerSettings

    /**
     * Each delay is optional; null turns off that timer and its matching check on resume.
     */
    private val killDelay = settings.backgroundKillDelayMs
    private val reloadThreshold = settings.backgroundReloadVideoAfterMs
    private val closeDelay = settings.backgroundCloseVideoDelayMs

    /**
     * Starts in the constructor; the inner launch lets the resume loop and the pause handler run
     * side by side in one job.
     */
    private val backgroundJob = coroutineScope.launch {
        launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Cancelled before the elapsed time is read, so a pending timer cannot stop or
                // reset the player after this resume has chosen what to do.
                killTimerJob?.cancel()
                killTimerJob = null
                closeTimerJob?.cancel()
                closeTimerJob = null

                // Null when no video has been backgrounded since the last resume. In that case the
                // kill, close and restore branches are skipped and only play or pause runs.
                val backgroundMs = backgroundSince?.let { System.currentTimeMillis() - it }
                backgroundSince = null

                if (backgroundMs != null) {
                    // Example: killDelay 10000 and closeDelay 60000, back after 30000 ms: the
                    // video is stopped here, the close check fails, and the restore below runs.
                    if (killDelay != null) {
                        if (backgroundMs >= killDelay) {
                            killVideoInBackground()
                        }
                    }

                    if (closeDelay != null) {
                        if (backgroundMs >= closeDelay) {
                            Timber.d("Video background close video engaged")
                            killVideoInBackground()
                            player.reset()
                            suspendedVideo = null
                            // Skips both the restore and the play or pause step, leaving the
                            // player reset.
                            return@repeatOnLifecycle
                        }
                    }
                }

                // Set by killVideoInBackground from a timer, from the checks above, or from the
                // non-seekable pause path.
                if (killedInBackground) {
                    killedInBackground = false

                    suspendedVideo?.let { video ->
                        if (backgroundMs != null) {
                            // With reloadThreshold 20000, a 30000 ms absence fetches the stream
                            // again, while a 15000 ms absence reuses the stored playback.
                            if (reloadThreshold != null && backgroundMs >= reloadThreshold) {
                                Timber.d("Restoring player after kill, $backgroundMs ms in background (reload): $video")
                                // A blank manifest makes the player fetch the playback again
                                scope.launch {
                                    player.loadVideo(
                                        video.videoPlayback.copy(manifestUrl = ""),
                                        video.playbackOptions.copy(startPaused = playWhenResumed)
                                    )
                                }
                            } else {
                                Timber.d("Restoring player after kill, $backgroundMs ms in background (quick): $video")
                                scope.launch {
                                    player.loadVideo(
                                        video.videoPlayback,
                                        video.playbackOptions.copy(startPaused = playWhenResumed)
                                    )
                                }
                            }
                            // Returns only after a load was launched; with no stored video or
                            // timestamp it falls through to play or pause.
                            return@repeatOnLifecycle
                        }
                    }
                }

                Timber.d("Restoring player after background, no background kill")
                if (playWhenResumed) player.pause() else player.play()

            }
        }

        lifecycle.repeatWhenPaused {
            // Decides the path once per pause: a seekable video is kept for later, anything else
            // is stopped now.
            val seekable = player.canSeek.value
            if (seekable) {
                playWhenResumed = player.isPaused.value
                player.pause()
                // With no current video nothing is remembered and no timers start, so the next
                // resume only plays or pauses.
                player.playVideo.value?.let { video ->
                    suspendedVideo = video
                    backgroundSince = System.currentTimeMillis()

                    if (killDelay != null) {
                        scope.launch {
                            Timber.d("Video background kill timer started")
                            delay(killDelay)
                            killVideoInBackground()
                        }.also {
                            killTimerJob?.cancel()
                            killTimerJob = it
                        }
                    }

                    if (closeDelay != null) {
                        scope.launch {
                            Timber.d("Video background close video timer started")
                            delay(closeDelay)
                            Timber.d("Video background close video engaged")
                            killVideoInBackground()
                            player.reset()
                            suspendedVideo = null
                        }.also {
                            closeTimerJob?.cancel()
                            closeTimerJob = it
                        }
                    }
                }
            } else {
                Timber.d("Kill live video immediately on background")
                // No timers start here; the stream stops now, and the next resume picks a reload
                // or a quick restore from the stored video.
                suspendedVideo = player.playVideo.value
                backgroundSince = System.currentTimeMillis()
                killVideoInBackground()
            }
        }
    }

    /**
     * Stops playback but keeps suspendedVideo, so the next resume can load it again; the flag
     * tells that resume a restore is needed.
     */
    private fun killVideoInBackground() {
        Timber.d("Video background kill engaged")
        player.stop()
        killedInBackground = true
    }

    /**
     * The timers are launched on scope as siblings of backgroundJob, not as its children, so they
     * must be cancelled separately.
     */
    override fun destroy() {
        Timber.d("Video background job stop")
        backgroundJob.cancel()
        killTimerJob?.cancel()
        killTimerJob = null
        closeTimerJob?.cancel()
        closeTimerJob = null
    }

}
