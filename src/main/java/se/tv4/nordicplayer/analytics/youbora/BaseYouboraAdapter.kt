/*
 * Forwards playback errors and pause-ad changes to the analytics video and IMA ad adapters, and
 * leaves ad-event handling to subclasses. Both error paths drop errors that the error filter
 * rejects. They then build a code and message pair in buildErrorPair, convert the exception with
 * toHttpException and hand all three to the video adapter's player adapter. The last pause ad
 * shown is the only state kept, and destroy tears down all three adapters it was given.
 */
package se.tv4.nordicplayer.analytics.youbora

import com.npaw.analytics.video.VideoAdapter
import com.npaw.ima.ImaAdapter
import se.tv4.nordicplayer.ads.PauseAd
import se.tv4.nordicplayer.analytics.ErrorFiltering
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.util.errorStatusCode
import timber.log.Timber

abstract class BaseYouboraAdapter(
    private val videoAdapter: VideoAdapter,
    private val adsAdapter: ImaAdapter,
    private val errorFiltering: ErrorFiltering,
    private val playerAdapter: FilteringMedia3ExoPlayerAdapter,
) : YouboraAdapter {
    override fun reportError(playbackException: PlaybackException) {
        // The filter checks the app's own exception before conversion. When the video adapter
        // holds the filtering player adapter, as createAdapters sets up, the converted exception
        // is checked again there.
        if (!errorFiltering.shouldReport(playbackException)) {
            Timber.d(playbackException, "Skipping Youbora error tracking for error")
            return
        }
        val pair = buildErrorPair(playbackException)
        val httpException = playbackException.toHttpException()
        Timber.d(playbackException, "Report Non-Fatal Error to Youbora")
        videoAdapter.playerAdapter.fireError(
            code = pair.first,
            msg = pair.second,
            throwable = httpException
        )
    }

    override fun reportFatalError(playbackException: PlaybackException) {
        if (!errorFiltering.shouldReport(playbackException)) {
            Timber.d(playbackException, "Skipping Youbora error tracking for error")
            return
        }
        val pair = buildErrorPair(playbackException)
        val httpException = playbackException.toHttpException()
        Timber.d(playbackException, "Report Fatal Error to Youbora")
        videoAdapter.playerAdapter.fireFatalError(
            code = pair.first,
            msg = pair.second,
            throwable = httpException
        )
    }

    private var shownPauseAd: PauseAd? = null

    /** A pause ad coming on screen is reported as an ad start, its leaving as an ad stop. */
    override fun updatePauseAdState(pauseAd: PauseAd?) {
        // Equal ads are ignored, so repeated updates fire nothing. Moving from ad A to ad B fires
        // a stop for A and then a start for B, and moving to null fires only the stop.
        if (pauseAd == shownPauseAd) return
        if (shownPauseAd != null) adsAdapter.fireStop()
        shownPauseAd = pauseAd
        if (pauseAd != null) adsAdapter.fireStart(null)
    }

    override fun destroy() {
        videoAdapter.destroy()
        adsAdapter.dispose()
        playerAdapter.unregisterListeners()
    }

    companion object {
        private fun buildErrorPair(e: PlaybackException): Pair<String?, String?> {
            // Example: error code E with status 404 and cause message timeout gives the code E_404
            // and the message "<message> - timeout". With no status or no cause message, the plain
            // code or message is used.
            val errorNumber = errorStatusCode(e)
            val errorDetail = e.cause?.message

            val fullCode =
                errorNumber?.let {
                    "${e.errorCode}_$it"
                } ?: e.errorCode

            val fullMessage = errorDetail?.let {
                "${e.message} - $it"
            } ?: e.message

            return fullCode to fullMessage
        }
    }
}
