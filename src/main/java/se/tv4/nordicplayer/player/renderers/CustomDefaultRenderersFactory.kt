/*
 * Builds the default ExoPlayer renderers with two swaps. The video list gets a single
 * CustomMediaCodecVideoRenderer built on the factory's codec adapter factory. The text list gets a
 * TextRenderer whose decoders come from FilteringSubtitleDecoderFactory. Every other renderer kind
 * comes from DefaultRenderersFactory as is.
 */
package se.tv4.nordicplayer.player.renderers

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.mediacodec.DefaultMediaCodecAdapterFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.text.TextRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener

/**
 * The default renderers, with the video renderer that applies the output-surface workaround on more
 * devices and a text renderer whose decoders filter the subtitles.
 */
@OptIn(markerClass = [UnstableApi::class])
internal class CustomDefaultRenderersFactory(context: Context) : DefaultRenderersFactory(context) {

    /**
     * There is no super call, so the base video renderers are never built and the list gets
     * exactly one video renderer.
     */
    override fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<Renderer>,
    ) {
        // The cast throws ClassCastException if codecAdapterFactory is not a
        // DefaultMediaCodecAdapterFactory.
        out.add(CustomMediaCodecVideoRenderer(context, codecAdapterFactory as DefaultMediaCodecAdapterFactory, mediaCodecSelector, eventHandler, eventListener))
    }

    /**
     * This also skips super, so this renderer is the only text renderer.
     */
    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>,
    ) {
        // Cues reach output on outputLooper.
        out.add(TextRenderer(output, outputLooper, FilteringSubtitleDecoderFactory()))
    }
}
