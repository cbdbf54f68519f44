/*
 * Wraps the analytics library's Media3 ExoPlayer adapter so that errors pass the error filter
 * before being reported, whether they are fired directly or arrive through player and analytics
 * listener callbacks. Rejected errors are dropped with a debug log. The two fire methods also
 * rebuild the metadata string. The single-argument player error callback rewraps the error through
 * the supplied transform before passing it on.
 */
package se.tv4.nordicplayer.analytics.youbora

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import com.npaw.media3.exoplayer.Media3ExoPlayerAdapter
import se.tv4.nordicplayer.analytics.ErrorFiltering
import se.tv4.nordicplayer.util.errorText
import timber.log.Timber

@OptIn(UnstableApi::class)
open class FilteringMedia3ExoPlayerAdapter(
    private val errorFiltering: ErrorFiltering,
    context: Context,
    player: ExoPlayer,
    private val transformException: (Exception) -> Exception
) : Media3ExoPlayerAdapter(context, player) {

    /**
     * A null throwable skips the filter. The metadata sent on becomes the metadata followed by the
     * message, so a null metadata with message boom gives "null boom".
     */
    override fun fireError(code: String?, msg: String?, metadata: String?, throwable: Exception?) {
        if (throwable != null && !errorFiltering.shouldReport(throwable)) {
            Timber.d(throwable, "Ignored Youbora fireError")
            return
        }
        super.fireError(code, msg, "$metadata $msg", throwable)
    }


    override fun fireFatalError(
        code: String?,
        msg: String?,
        metadata: String?,
        throwable: Exception?
    ) {
        if (throwable != null && !errorFiltering.shouldReport(throwable)) {
            Timber.d(throwable, "Ignored Youbora fireFatalError")
            return
        }
        super.fireFatalError(code, msg, "$metadata $msg", throwable)
    }

    /**
     * This analytics listener variant passes the original error on unchanged; only the plain
     * player callback below applies the transform.
     */
    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
        if (!errorFiltering.shouldReport(error)) {
            Timber.d(error, "Ignored Youbora adapter onPlayerError")
            return
        }

        super.onPlayerError(eventTime, error)
    }

    override fun onPlayerErrorChanged(
        eventTime: AnalyticsListener.EventTime,
        error: PlaybackException?
    ) {
        // A null error is passed on without filtering.
        if (error != null && !errorFiltering.shouldReport(error)) {
            Timber.d(error, "Ignored Youbora adapter onPlayerErrorChanged")
            return
        }

        super.onPlayerErrorChanged(eventTime, error)
    }

    override fun onPlayerError(error: PlaybackException) {
        if (!errorFiltering.shouldReport(error)) {
            Timber.d(error, "Ignored Youbora adapter onPlayerError")
            return
        }

        // The transform can have side effects, such as YouboraApiImpl publishing the error text.
        // The new error keeps the original error code and carries the transformed exception as its
        // cause. Its message is the transformed message plus at most 100 characters of that
        // exception's error text.
        val exception = transformException(error)
        val newError = PlaybackException(
            "${exception.message} - ${exception.errorText()?.take(100)}",
            exception,
            error.errorCode
        )

        super.onPlayerError(newError)
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {
        if (error != null && !errorFiltering.shouldReport(error)) {
            Timber.d(error, "Ignored Youbora adapter onPlayerErrorChanged")
            return
        }

        super.onPlayerErrorChanged(error)
    }

    companion object
}
