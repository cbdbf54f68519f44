/*
 * Builds a video renderer on Media3's MediaCodecVideoRenderer with a 5000 ms joining time, decoder
 * fallback off and a 50-dropped-frame reporting threshold. It also turns on the set-output-surface
 * workaround for more devices.
 */
package se.tv4.nordicplayer.player.renderers

import android.content.Context
import android.os.Build
import android.os.Handler
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.mediacodec.DefaultMediaCodecAdapterFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener

/**
 * A [MediaCodecVideoRenderer] that also applies the set-output-surface codec workaround
 * on a number of additional device manufacturers and models.
 */
@UnstableApi
internal class CustomMediaCodecVideoRenderer(
    context: Context,
    factory: DefaultMediaCodecAdapterFactory,
    selector: MediaCodecSelector,
    handler: Handler?,
    playBackRendererListener: VideoRendererEventListener?
) : MediaCodecVideoRenderer(context, factory, selector, 5000L, false, handler, playBackRendererListener, 50) {
    /**
     * Returns true when the base check does, or when the device's manufacturer or model matches
     * any listed value, ignoring case. The codec name reaches only the base check, so on a
     * matching device every codec gets the workaround: manufacturer "samsung" yields true for any
     * name.
     */
    override fun codecNeedsSetOutputSurfaceWorkaround(name: String): Boolean {
        return super.codecNeedsSetOutputSurfaceWorkaround(name) or
            Build.MANUFACTURER.equals("Acer", ignoreCase = true) or
            Build.MANUFACTURER.equals("HMD Global", ignoreCase = true) or
            Build.MANUFACTURER.equals("OUKITEL", ignoreCase = true) or
            Build.MODEL.equals("E5603", ignoreCase = true) or
            Build.MODEL.equals("SM-J330F", ignoreCase = true) or
            Build.MANUFACTURER.equals("Samsung", ignoreCase = true) or
            Build.MANUFACTURER.equals("Huawei", ignoreCase = true) or
            Build.MANUFACTURER.equals("Lenovo", ignoreCase = true) or
            Build.MANUFACTURER.equals("TCL", ignoreCase = true)
    }
}
