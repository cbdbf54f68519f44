/*
 * Turns a playback failure into on-screen feedback. PlaybackErrorDisplay checks the
 * VideoLoadException details in the cause chain and shows a countdown, a stream-limit dialog or
 * the generic dialog. PlaybackErrorDialog maps the cause chain to a title and description string
 * resource pair. ErrorDialog renders that pair as a dark-themed alert with two buttons.
 * drmErrorResources supplies the DRM pair shared by the source and renderer branches, and on TV
 * the confirm button takes focus once when the dialog first appears.
 */
package se.tv4.nordicplayer.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.drm.DrmSession
import android.media.MediaCodec
import fi.welnevik.R
import java.io.IOException
import retrofit2.HttpException
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.util.findCause
import se.tv4.nordicplayer.video.ErrorType
import se.tv4.nordicplayer.video.VideoLoadException
import se.tv4.tv4play.services.image.impl.BlurHash

/**
 * Calls cancel both from the cancel button and when the dialog is dismissed, and proceed from the
 * confirm button labelled by actionRes. When titleRes is null the dialog has no title slot at all.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ErrorDialog(
    uiType: UiType,
    fontFamily: FontFamily,
    @StringRes titleRes: Int?,
    @StringRes descriptionRes: Int,
    @StringRes actionRes: Int,
    cancel: () -> Unit,
    proceed: () -> Unit,
) {
    // Each button gets its own requester so the focusProperties below can route D-pad moves
    // between the two buttons by reference.
    val (cancelFocusRequester, retryFocusRequester) = remember { FocusRequester.createRefs() }

    MaterialTheme(
        colorScheme = darkColorScheme(),
        typography = createTypography(fontFamily = fontFamily)
    ) {
        AlertDialog(
            onDismissRequest = cancel,
            dismissButton = {
                FocusableFilledTextButton(
                    onClick = cancel,
                    modifier = Modifier
                        .focusRequester(cancelFocusRequester)
                        .focusProperties {
                            // Only a right move leaves this button, going to retry; left, up and
                            // down point back at cancel, so focus stays inside the pair of
                            // buttons.
                            left = cancelFocusRequester
                            right = retryFocusRequester
                            up = cancelFocusRequester
                            down = cancelFocusRequester
                        }
                ) { Text(text = stringResource(id = R.string.general__cancel), style = MaterialTheme.typography.labelLarge) }
            },

            confirmButton = {
                var hasRequestedFocus by remember { mutableStateOf(false)}
                FocusableFilledTextButton(
                    onClick = proceed,
                    modifier = Modifier
                        .focusRequester(retryFocusRequester)
                        .focusProperties {
                            // Mirrors the cancel button: only a left move leaves, going to cancel.
                            left = cancelFocusRequester
                            right = retryFocusRequester
                            up = retryFocusRequester
                            down = retryFocusRequester
                        }

                ) { Text(text = stringResource(id = actionRes), style = MaterialTheme.typography.labelLarge) }

                if(uiType == UiType.TV && !hasRequestedFocus) {
                    // SideEffect runs after the composition is applied, so the requester is
                    // already attached to the button through its modifier when requestFocus is
                    // called.
                    SideEffect {
                        hasRequestedFocus = true
                        retryFocusRequester.requestFocus()
                    }
                }
            },
            title = titleRes?.let { @Composable { Text(stringResource(it), style = MaterialTheme.typography.titleLarge) } },
            text = { Text(stringResource(descriptionRes), style = MaterialTheme.typography.bodyLarge) }
        )
    }
}

/**
 * The when branches are tried in order and the first match wins. For example, a chain holding both
 * a VideoLoadException and an HttpException gets the video-load text, not the network text. The
 * dialog always offers a retry.
 */
@Composable
fun PlaybackErrorDialog(
    exception: PlaybackException,
    uiType: UiType,
    fontFamily: FontFamily,
    cancel: () -> Unit,
    retry: () -> Unit
) {
    val cause = exception.findCause<PlaybackException>()
    // This is null both when the chain has no VideoLoadException and when that exception carries
    // no details.
    val videoLoadError = exception.findCause<VideoLoadException>()?.errorDetails?.errorType
    val hasHttpException = exception.findCause<HttpException>() != null
    val exoPlaybackException = exception.findCause<ExoPlaybackException>()

    val (titleRes, descriptionRes) = when {
        // "P1004" marks playback blocked because of a proxy
        cause?.errorCode == "P1004" ->
            Pair(R.string.player__error_message__blocked_proxy_headline, R.string.player__error_message__blocked_proxy_description)
            // ASSET_NOT_FOUND and ASSET_EXPIRED share one untitled content message. Unlisted
            // types, such as STREAM_LIMIT_REACHED, get the general problem pair.
            videoLoadError != null -> {
                when (videoLoadError) {
                    ErrorType.ASSET_NOT_FOUND -> Pair(null, R.string.error_message__loading_failure__content)
                    ErrorType.MISSING_SUBSCRIPTION -> Pair(
                        R.string.error_subscription_title,
                        R.string.error_subscription,
                    )
                    ErrorType.ASSET_EXPIRED -> Pair(null, R.string.error_message__loading_failure__content)
                    ErrorType.ASSET_PLAYBACK_PROXY_BLOCKED -> Pair(
                        R.string.player__error_message__blocked_proxy_headline,
                        R.string.player__error_message__blocked_proxy_description
                    )
                    else -> Pair(R.string.error_message__problem_general, R.string.error_message__feedback_error)
                }
            }
        // Any HTTP failure in the chain is shown as a network problem, before ExoPlayer errors are
        // looked at.
        hasHttpException -> Pair(null, R.string.error_message__no_network_description)
        // Without an ExoPlaybackException, an IOException anywhere in the chain still reads as a
        // network problem; anything else gets the general pair.
        exoPlaybackException == null -> exception.findCause<IOException>()?.let {
                Pair(null, R.string.error_message__no_network_description)
            } ?: Pair(R.string.error_message__problem_general, R.string.error_message__feedback_error)
        else -> when (exoPlaybackException.type) {
            // DRM session failures get DRM text; every other source failure is treated as a
            // network problem.
            ExoPlaybackException.TYPE_SOURCE -> {
                exoPlaybackException.sourceException.drmErrorResources() ?: Pair(null, R.string.error_message__no_network_description)
            }
            ExoPlaybackException.TYPE_RENDERER -> {
                // DRM session errors are checked first, then MediaCodec crypto errors.
                // Insufficient output protection gets the HDMI title, and any other crypto error
                // gets the DRM title. This local exception shadows the function parameter only
                // inside this block.
                exoPlaybackException.rendererException.drmErrorResources() ?: run {
                    val exception = exoPlaybackException.rendererException.findCause<MediaCodec.CryptoException>()

                    when {
                        exception?.errorCode == MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION -> Pair(
                            R.string.error_playback_hdmi,
                            R.string.error_message__problem_general
                        )
                        exception != null -> Pair(
                            R.string.error_playback_drm,
                            R.string.error_message__problem_general,
                        )
                        else -> Pair(
                            R.string.error_message__feedback_error,
                            R.string.error_message__problem_general
                        )
                    }
                }
            }
            else -> Pair(R.string.error_message__feedback_error, R.string.error_message__problem_general)
        }
    }

    ErrorDialog(
        uiType = uiType,
        fontFamily = fontFamily,
        titleRes = titleRes,
        descriptionRes = descriptionRes,
        actionRes = R.string.error_message__button,
        cancel = cancel,
        proceed = retry,
    )
}

/**
 * Takes the countdown path when VideoLoadException details carry a countdown; its completion calls
 * retry. Otherwise it branches on the error type, and with no details at all it shows the generic
 * dialog.
 */
@Composable
fun PlaybackErrorDisplay(
    exception: PlaybackException,
    uiType: UiType,
    fontFamily: FontFamily = FontFamily.Default,
    blurHash: BlurHash? = null,
    retry: () -> Unit,
    dismiss: () -> Unit,
    toStartPage: () -> Unit,
    login: () -> Unit,
    logout: () -> Unit,
) {
    // details is null both when no VideoLoadException is in the chain and when it has no
    // errorDetails.
    when (val details = exception.findCause<VideoLoadException>()?.errorDetails) {
        null -> PlaybackErrorDialog(exception = exception, uiType = uiType, fontFamily = fontFamily, retry = retry, cancel = dismiss)
        else -> details.countdown?.let {
            // A missing message becomes an empty title. The background image value and the
            // caller's blurHash are both passed along.
            StreamStartCountdown(
                title = details.message ?: "",
                badge = details.labelText,
                seconds = it,
                imageUrl = details.backgroundImageBlurHash,
                blurHash = blurHash,
                completed = retry,
                closePlayer = dismiss,
                modifier = Modifier.fillMaxSize(),
                fontFamily = fontFamily
            )
        } ?: when (details.errorType) {
            ErrorType.STREAM_LIMIT_REACHED -> {
                // The stream-limit dialog needs at least one location to list. With an empty list
                // the generic dialog shows STREAM_LIMIT_REACHED through its else branch, which
                // gives the general problem pair.
                if (details.streamingLocations.isNotEmpty()) {
                    StreamLimitExceededDialog(
                        uiType = uiType,
                        fontFamily = fontFamily,
                        streamingLocations = details.streamingLocations,
                        onCancel = dismiss,
                        onStartPage = toStartPage,
                        onLogin = login,
                        onLogout = logout,
                    )
                } else {
                    PlaybackErrorDialog(exception = exception, uiType = uiType, fontFamily = fontFamily, retry = retry, cancel = dismiss)
                }
            }
            else -> PlaybackErrorDialog(exception = exception, uiType = uiType, fontFamily = fontFamily, retry = retry, cancel = dismiss)
        }
    }
}

/**
 * Returns null unless the receiver is a DrmSessionException, and also for a null receiver, so
 * callers can fall back to their own pair with ?:.
 */
private fun Exception?.drmErrorResources(): Pair<Int?, Int>? = (this as? DrmSession.DrmSessionException)?.let { drmException ->
    val exception = drmException.findCause<HttpDataSource.InvalidResponseCodeException>()

    // An HTTP 406 anywhere in the DRM failure's cause chain is reported as an unsupported device.
    // Any other DRM failure, including one with no HTTP error, gets the DRM title and general
    // description.
    if (exception?.responseCode == 406) {
        Pair(null, R.string.player__error_message__device_not_supported)
    } else {
        Pair(R.string.error_playback_drm, R.string.error_message__problem_general)
    }
}
