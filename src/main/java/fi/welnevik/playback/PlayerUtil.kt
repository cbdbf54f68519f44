package fi.welnevik.playback

import android.content.Context
import android.graphics.Color
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.util.MimeTypes
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The player's time label: h:mm:ss, or mm:ss under an hour; a time counted back (live, remaining) gets a minus. */
fun Long.formatTime(positive: Boolean): String {
    val total = TimeUnit.MILLISECONDS.toSeconds(Math.abs(this))
    val hours = total / 3600
    val minutes = total / 60 % 60
    val seconds = total % 60
    val time = if (hours > 0) String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
    else String.format(Locale.ROOT, "%02d:%02d", minutes, seconds)
    return if (positive) time else "-$time"
}

/** Languages are worth a menu when there is more than one audio track or any subtitles. */
fun hasLanguageChoices(audioLanguages: List<*>?, subtitles: List<*>?): Boolean =
    (audioLanguages?.size ?: 0) > 1 || !subtitles.isNullOrEmpty()

fun buildTrackSelector(context: Context): DefaultTrackSelector =
    DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())

/** White subtitles with a black outline, not the stream's own styles. */
fun applyDefaultCaptionStyle(subtitleView: SubtitleView?) {
    subtitleView ?: return
    subtitleView.setApplyEmbeddedStyles(false)
    subtitleView.setStyle(
        CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT,
            CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.BLACK, null)
    )
}

private fun languagesOf(trackSelector: DefaultTrackSelector, trackType: Int): List<String> {
    val info = trackSelector.currentMappedTrackInfo ?: return emptyList()
    val languages = LinkedHashSet<String>()
    for (renderer in 0 until info.rendererCount) {
        if (info.getRendererType(renderer) != trackType) continue
        val groups = info.getTrackGroups(renderer)
        for (group in 0 until groups.length) {
            val trackGroup = groups.get(group)
            for (track in 0 until trackGroup.length) {
                trackGroup.getFormat(track).language?.let { languages.add(it) }
            }
        }
    }
    return languages.toList()
}

fun getAudioLanguages(trackSelector: DefaultTrackSelector): List<String> =
    languagesOf(trackSelector, C.TRACK_TYPE_AUDIO)

fun getSubtitleLocales(trackSelector: DefaultTrackSelector): List<String> =
    languagesOf(trackSelector, C.TRACK_TYPE_TEXT)

/** The language of the audio track that is playing, or null. */
fun getSelectedAudioLanguage(trackSelections: TrackSelectionArray?): String? {
    trackSelections ?: return null
    for (i in 0 until trackSelections.length) {
        val selection = trackSelections.get(i) ?: continue
        val format = selection.getFormat(0)
        if (MimeTypes.isAudio(format.sampleMimeType)) return format.language
    }
    return null
}

/** Long-form content (episodes, movies, live, channels) as analytics tell it from clips and trailers. */
fun isLongFormVideo(video: fi.welnevik.domain.Video): Boolean = !video.isClip && !video.isTrailer
