/*
 * Gathers extension helpers for the player: flow combinators, ExoPlayer period and duration
 * queries, a scan of Tracks into language tracks, hashing, JSON copying, time formatting, a
 * blocking HTTP GET and lifecycle hooks. mergePrioritizeNonNull builds on combineToStateFlow, and
 * currentDurationSeconds relies on getCurrentPeriod to bail out early.
 */
package se.tv4.nordicplayer.util

import androidx.compose.ui.Modifier
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import java.io.IOException
import java.security.MessageDigest
import java.util.Formatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.stateIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import se.tv4.nordicplayer.state.LanguageTrack
import se.tv4.nordicplayer.state.LanguageTrackPurpose
import timber.log.Timber

/**
 * Holds initialValue until both flows have emitted, since combine waits for one value from each;
 * Lazily starts collecting at the first subscriber and keeps running until coroutineScope ends.
 */
fun <T1, T2, R> Flow<T1>.combineToStateFlow(
    other: Flow<T2>,
    coroutineScope: CoroutineScope,
    initialValue: R,
    transform: suspend (T1, T2) -> R
): StateFlow<R> = combine(other, transform).stateIn(
    coroutineScope,
    SharingStarted.Lazily,
    initialValue = initialValue
)

fun ExoPlayer.currentDurationSeconds(): Long? {
    val currentPeriod = getCurrentPeriod() ?: return null
    // C.INDEX_UNSET means there is no current item, so there is no window to query.
    val windowIndex = getCurrentMediaItemIndex().takeIf { it != C.INDEX_UNSET } ?: return null
    val durationMs = currentTimeline.getWindow(windowIndex, Timeline.Window()).durationMs
    // Both sentinels mean the duration is unknown; otherwise integer division truncates, so 90500
    // ms gives 90 seconds.
    return if (durationMs == Long.MIN_VALUE || durationMs == C.TIME_UNSET) null else durationMs / 1000
}

/**
 * Emit a pair of current and previous state.
 */
fun <T> Flow<T>.currentAndPrevious(): Flow<Pair<T?, T?>> =
    runningFold(initial = Pair<T?, T?>(null, null), operation = { (_, prev), curr -> prev to curr })
        .drop(1) // runningFold emits the initial value first

fun ExoPlayer.getCurrentPeriod(): Timeline.Period? {
    val currentIndex = currentPeriodIndex
    if (currentIndex < 0) {
        return null
    }

    val currentTimeline = this.currentTimeline
    if (currentTimeline.isEmpty) {
        return null
    }

    return currentTimeline.getPeriod(currentIndex, Timeline.Period(), false)
}

/**
 * Collects every supported track of the given type from supported groups; if several are selected,
 * the last one scanned is current, and null means none is selected.
 */
fun Tracks.getLanguageTracks(trackType: Int): Pair<ArrayList<LanguageTrack>, LanguageTrack?> {
    val languageTrackGroups = groups.filter { it.type == trackType && it.isSupported }

    var currentLanguageTrack: LanguageTrack? = null
    val allLanguageTracks = arrayListOf<LanguageTrack>()

    languageTrackGroups.forEach { trackGroup ->
        for (i in 0 until trackGroup.length) {
            if (trackGroup.isTrackSupported(i)) {
                val format = trackGroup.getTrackFormat(i)
                val language = LanguageTrack(
                    language = format.language,
                    purpose =
                        if (format.roleFlags and C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND != 0) {
                            LanguageTrackPurpose.DESCRIBES_MUSIC_AND_SOUND
                        } else {
                            LanguageTrackPurpose.DEFAULT
                        }
                )
                // Both the group and the track must be selected for the track to count as current.
                if (trackGroup.isSelected && trackGroup.isTrackSelected(i)) {
                    currentLanguageTrack = language
                }
                allLanguageTracks.add(language)
            }
        }
    }

    return allLanguageTracks to currentLanguageTrack
}

/**
 * Renders each byte of the digest of the UTF-8 bytes as two lowercase hex digits, 128 characters
 * in all; failures are logged and yield null.
 */
fun String.sha512(): String? = try {
    MessageDigest.getInstance("SHA-512")
        .digest(toByteArray())
        .joinToString("") { "%02x".format(it) }
} catch (e: Exception) {
    Timber.e(e, "SHA512 error")
    null
}

/**
 * Copies top-level keys only; nested objects and arrays are shared by reference, so changing them
 * affects both objects.
 */
fun JSONObject.copyJson(): JSONObject {
    val json = JSONObject()
    for (key in keys()) {
        json.put(key, this.get(key))
    }
    return json
}

/**
 * Media3 formats milliseconds as minutes and seconds, adding hours only when nonzero: 65000 gives
 * 01:05 and 3725000 gives 1:02:05.
 */
fun formatTime(position: Long): String {
    val ms = StringBuilder()
    val formatBuilder: StringBuilder = ms
    val formatter = Formatter(formatBuilder, Locale.getDefault())
    return Util.getStringForTime(ms, formatter, position)
}

fun httpGetString(client: OkHttpClient, url: String): String {
    val request = Request.Builder().url(url).get().build()
    // execute blocks the calling thread until the response arrives.
    val response = client.newCall(request).execute()
    return if (response.isSuccessful) {
        // A non-2xx code or a missing body becomes an IOException, the same type execute throws
        // for network failures.
        response.body?.string() ?: throw IOException("Response body is null")
    } else {
        throw IOException("HTTP request failed with response code: ${response.code}")
    }
}

/**
 * This flow's value wins whenever it is non-null: null and "sv" give "sv", while "en" and "sv"
 * give "en".
 */
fun <T> Flow<T?>.mergePrioritizeNonNull(
    other: Flow<T?>,
    coroutineScope: LifecycleCoroutineScope
): StateFlow<T?> = combineToStateFlow(
    other,
    coroutineScope,
    initialValue = null,
    { first, second -> first ?: second }
)

/**
 * Runs [block] while the lifecycle is paused and cancels it on resume or destroy.
 */
suspend fun Lifecycle.repeatWhenPaused(block: suspend CoroutineScope.() -> Unit) =
    withContext(Dispatchers.Main.immediate) {
        // Holds the coroutine from the latest pause so that resume or destroy can cancel it.
        var job: Job? = null
        // Lifecycle observers must be added on the main thread, hence the withContext above. This
        // observer removes itself on destroy.
        addObserver(object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                job?.cancel() // cancel an existing job if the operation is still active
                // GlobalScope lets the job outlive the suspend call that registered the observer;
                // only this observer's cancels end it.
                job = GlobalScope.launch {
                    withContext(Dispatchers.Main) { block() }
                }
            }

            override fun onResume(owner: LifecycleOwner) {
                job?.cancel()
                job = null
            }

            override fun onDestroy(owner: LifecycleOwner) {
                job?.cancel()
                removeObserver(this)
            }
        })
    }

/**
 * Returns as soon as the observer is added; block runs later, when the lifecycle is destroyed.
 */
suspend fun Lifecycle.whenDestroyed(block: () -> Unit) =
    withContext(Dispatchers.Main.immediate) {
        addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                block()
            }
        })
    }

inline fun Modifier.modifyIf(condition: Boolean, creator: Modifier.() -> Modifier): Modifier =
    if (condition) then(Modifier.creator()) else this
