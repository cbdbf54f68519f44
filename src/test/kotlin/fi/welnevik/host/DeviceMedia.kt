package fi.welnevik.host

import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.AudioTrack
import android.media.ImageReader
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.SystemClock
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowSurfaceView

/**
 * The device's video decoder (Robolectric's codec list is empty): one H.264 decoder, which hands each frame it is given
 * on as its output. The host runs with it, [DeviceSurfaceView] and [DeviceAudioTrack], and so do tests that name them in
 * @Config(shadows).
 */
@Implements(MediaCodecList::class)
class DeviceDecoders {
    companion object {
        private const val AVC = "device.video.avc"

        @Implementation
        @JvmStatic
        fun native_getCodecCount(): Int {
            // Robolectric clears its codecs after each test and reads the list anew: the decoder is there each time.
            ShadowMediaCodec.addDecoder(AVC, ShadowMediaCodec.CodecConfig(100_000, 100_000) { input, output -> output.put(input) })
            return 1
        }

        @Implementation
        @JvmStatic
        fun getNewCodecInfoAt(index: Int): MediaCodecInfo {
            val levels = listOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh)
                .map { CodecProfileLevel().apply { profile = it; level = CodecProfileLevel.AVCLevel52 } }
            val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) })
                .setProfileLevels(levels.toTypedArray())
                .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                .build()
            return MediaCodecInfoBuilder.newBuilder().setName(AVC).setCapabilities(capabilities).build()
        }
    }
}

/**
 * What the window system gives a SurfaceView (Robolectric's holder has no surface): once in a window, a surface of the
 * screen's size, whose consumer takes the frames, and its holder's callbacks hear that it was created.
 */
@Implements(SurfaceView::class)
class DeviceSurfaceView : ShadowSurfaceView() {
    private val holder = object : FakeSurfaceHolder() {
        var reader: ImageReader? = null
        override fun getSurface() = reader?.surface
        override fun getSurfaceFrame() = Rect(0, 0, reader?.width ?: 0, reader?.height ?: 0)
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = holder

    @Implementation
    override fun onAttachedToWindow() {
        val screen = realView.resources.displayMetrics
        holder.reader = ImageReader.newInstance(screen.widthPixels, screen.heightPixels, PixelFormat.RGBA_8888, 2)
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
    }
}

/**
 * A device's audio output plays what it is given at its sample rate while playing (Robolectric's plays each write at
 * once, so a player's audio clock would run ahead by all it has written): the playback head follows the clock.
 */
@Implements(AudioTrack::class)
class DeviceAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var played = 0L
    private var at = -1L

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING && at >= 0) played += (now - at) * track.sampleRate / 1000
        at = now
        played = minOf(played, super.getPlaybackHeadPosition().toLong())
        return played.toInt()
    }
}
