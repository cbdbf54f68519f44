/*
 * Decides whether a player exception is worth reporting to analytics. shouldReport runs a fixed
 * chain of checks: a single explicitly ignored instance, then exception types found anywhere via
 * ExceptionUtils.findCause, then the error details of a VideoLoadException. Reporting happens only
 * if every check passes.
 */
package se.tv4.nordicplayer.analytics

import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.source.BehindLiveWindowException
import java.util.concurrent.atomic.AtomicReference
import javax.net.ssl.SSLException
import se.tv4.nordicplayer.util.ExceptionUtils
import se.tv4.nordicplayer.video.ErrorType
import se.tv4.nordicplayer.video.VideoLoadException
import timber.log.Timber

class ErrorFiltering {
    /**
     * Holds one exception to suppress, or null for none. The atomic wrapper lets it be set and
     * read from different threads.
     */
    val ignoredException = AtomicReference<Exception?>(null)

    /**
     * Each rejection logs its reason through Timber before returning false.
     */
    fun shouldReport(exception: Exception): Boolean =
        if (exception == ignoredException.get()) {
            Timber.d("Player error is ignored")
            false
        } else {
            val timeoutException = ExceptionUtils.findCause<ExoTimeoutException>(exception)
            if (timeoutException != null) {
                Timber.d("Player error is filtered out type")
                false
            } else {
                val sslException = ExceptionUtils.findCause<SSLException>(exception)
                if (sslException != null) {
                    Timber.d("Player error is filtered out type")
                    false
                } else {
                    val outsideTimeWindowException =
                        ExceptionUtils.findCause<BehindLiveWindowException>(exception)
                    if (outsideTimeWindowException != null) {
                        Timber.d("Player error is filtered out type")
                        false
                    } else {
                        // A null loadException leaves errorType and countdown null, so the
                        // remaining checks fall through to true.
                        val loadException =
                            ExceptionUtils.findCause<VideoLoadException>(exception)
                        val errorType = loadException?.errorDetails?.errorType
                        if (errorType == ErrorType.MISSING_SUBSCRIPTION ||
                            errorType == ErrorType.PORTABILITY_REQUIRED ||
                            errorType == ErrorType.INVALID_GEO_LOCATION ||
                            errorType == ErrorType.ASSET_PLAYBACK_PROXY_BLOCKED ||
                            errorType == ErrorType.STREAM_LIMIT_REACHED
                        ) {
                            Timber.d("Player error is filtered out loading error type: $errorType")
                            false
                        } else {
                            val countdown = loadException?.errorDetails?.countdown
                            // The countdown check runs only after the type check. For example, a
                            // countdown of 5 suppresses the report and 0 allows it.
                            if (countdown != null && countdown > 0) {
                                Timber.d("Player error is filtered out due to starting a countdown")
                                false
                            } else {
                                true
                            }
                        }
                    }
                }
            }
        }
}
