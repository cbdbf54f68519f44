package fi.welnevik.playback;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

/**
 * The default renderers, with a video renderer that always takes the output-surface workaround: with ads, the
 * content player's surface moves to the ad player and back, which some decoders do not survive in place.
 */
public class CustomDefaultRenderersFactory extends DefaultRenderersFactory {
    private static final int MAX_DROPPED_FRAMES_TO_NOTIFY = 50;

    public CustomDefaultRenderersFactory(Context context) {
        super(context);
    }

    @Override
    protected void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector,
                                       boolean enableDecoderFallback, Handler eventHandler,
                                       VideoRendererEventListener eventListener, long allowedVideoJoiningTimeMs,
                                       ArrayList<Renderer> out) {
        out.add(new MediaCodecVideoRenderer(context, mediaCodecSelector, allowedVideoJoiningTimeMs, enableDecoderFallback,
                eventHandler, eventListener, MAX_DROPPED_FRAMES_TO_NOTIFY) {
            @Override
            protected boolean codecNeedsSetOutputSurfaceWorkaround(String name) {
                return true;
            }
        });
    }
}
