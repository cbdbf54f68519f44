package se.tv4.nordicplayer.player.renderers

import androidx.annotation.OptIn
import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.text.SubtitleDecoderFactory
import androidx.media3.extractor.text.SubtitleDecoder

/**
 * A [SubtitleDecoderFactory] that delegates to [SubtitleDecoderFactory.DEFAULT]
 * but reports no support for the "stpp.ttml.im1i" codec.
 */
@OptIn(markerClass = [UnstableApi::class])
internal class FilteringSubtitleDecoderFactory : SubtitleDecoderFactory {
    private val delegate = SubtitleDecoderFactory.DEFAULT
    override fun supportsFormat(format: Format): Boolean {
        // This is an exact, case-sensitive match on the whole codecs string. A codecs value with
        // different casing, or one that lists more codecs, is still passed to the delegate.
        if (format.codecs == "stpp.ttml.im1i") {
            // Hide support for this codec from Media3
            return false
        }
        return delegate.supportsFormat(format)
    }

    /**
     * This does not check the codec itself, so the filtering relies on callers asking
     * supportsFormat first.
     */
    override fun createDecoder(format: Format): SubtitleDecoder {
        return delegate.createDecoder(format)
    }
}
