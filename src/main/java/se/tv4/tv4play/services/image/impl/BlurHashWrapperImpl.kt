/*
 * Exposes a BlurHash's clear as the wrapper's clear, cancelling its running decodes.
 */
package se.tv4.tv4play.services.image.impl

import se.tv4.tv4play.services.image.BlurHashWrapper

class BlurHashWrapperImpl(private val blurHash: BlurHash) : BlurHashWrapper {
    override fun clear() {
        blurHash.clear()
    }
}
