/*
 * Looks up the preferred H.264 video and AAC audio decoders on a background coroutine after
 * clearing MediaCodecUtil's decoder info cache, and logs each one's name, vendor and maximum
 * instance count. warmupDecoders returns at once, and any exception in a lookup is caught and
 * logged, so a failure for one type does not stop the other.
 */
package se.tv4.nordicplayer.util

import androidx.annotation.OptIn
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

@OptIn(UnstableApi::class)
class DecoderWarmup {
    val scope = CoroutineScope(Dispatchers.Default)

    fun warmupDecoders() {
        scope.launch {
            MediaCodecUtil.clearDecoderInfoCache()
            logPreferredDecoder(MimeTypes.VIDEO_H264)
            logPreferredDecoder(MimeTypes.AUDIO_AAC)
        }
    }

    companion object {
        private fun logPreferredDecoder(mimeType :String) {
            try {
                Timber.d(" Testing preferred decoder for $mimeType")

                // Asks for a non-secure, non-tunneling decoder; null means no decoder matches the
                // type.
                val preferredDecoder = MediaCodecUtil.getDecoderInfo(mimeType, false, false)

                if (preferredDecoder != null) {
                    // The instance count is logged as -1 below API 23 or when capabilities are
                    // absent.
                    Timber.d(
                        "  name ${preferredDecoder.name} vendor ${preferredDecoder.vendor} instances ${ if (Util.SDK_INT >= 23) preferredDecoder.capabilities?.maxSupportedInstances ?: -1 else -1}"
                    )
                } else {
                    Timber.d("  no decoder available")
                }
            } catch (e: Exception) {
                Timber.d(" error $e")
            }
        }
    }
}
