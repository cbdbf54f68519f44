/*
 * Produces a placeholder drawable for one BlurHash string. It first looks the string up in the
 * cache held by the BlurHash object. On a miss, it decodes a bitmap on the IO dispatcher and
 * stores it there as a BitmapDrawable. The drawable then goes to the callback once execution is
 * back on the caller's dispatcher.
 */
package se.tv4.tv4play.services.image.impl

import android.graphics.drawable.BitmapDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BlurHashExecuteBlock constructor(
    private val hash: BlurHash,
    private val blurHash: String,
    private val callback: (BitmapDrawable) -> Unit,
    private val width: Int,
    private val height: Int
) {
    suspend fun run() {

        var drawable: BitmapDrawable? = hash.cache.get(blurHash) as BitmapDrawable?
        withContext(Dispatchers.IO) {
            if (drawable == null) {
                val blurHashBitmap = BlurHashDecoder.decode(
                    blurHash,
                    width,
                    height,
                    hash.punch
                )

                drawable = BitmapDrawable(hash.context.resources, blurHashBitmap)
                hash.cache.put(blurHash, drawable!!)
            }
        }
        callback(drawable!!)
    }
}
