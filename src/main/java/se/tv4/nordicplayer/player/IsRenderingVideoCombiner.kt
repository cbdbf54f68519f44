/*
 * Returns true only when rendered is true and the playback state reports isRenderable; the
 * continuation argument is ignored and nothing suspends.
 */
package se.tv4.nordicplayer.player

import kotlin.coroutines.Continuation
import kotlin.jvm.functions.Function3
import se.tv4.nordicplayer.state.PlaybackState

internal object IsRenderingVideoCombiner : Function3<Boolean, PlaybackState, Continuation<Any?>?, Any> {
    override fun invoke(rendered: Boolean, state: PlaybackState, continuation: Continuation<Any?>?): Any {
        return rendered && state.isRenderable
    }
}
