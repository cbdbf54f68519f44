package se.tv4.tv4play.services.image.impl

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Decodes blur hashes into drawables off the main thread and hands them back on it; the last cacheSize
 * decodes are kept by hash string. punch scales the decoded colours' contrast.
 */
class BlurHash(
    val context: Context,
    cacheSize: Int = 20,
    val punch: Float = 1f,
) {
    val cache = LruCache<String, Drawable>(cacheSize)
    private val scope = MainScope()

    fun decode(blurHash: String, width: Int, height: Int, callback: (BitmapDrawable) -> Unit) {
        scope.launch {
            BlurHashExecuteBlock(this@BlurHash, blurHash, callback, width, height).run()
        }
    }

    /** Cancels the decodes still running; their callbacks are not called. */
    fun clear() {
        scope.coroutineContext.cancelChildren()
    }
}
