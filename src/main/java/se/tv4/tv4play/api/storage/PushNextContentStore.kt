/*
 * Cache of clips that can be saved, read back or cleared.
 */
package se.tv4.tv4play.api.storage

import se.tv4.tv4play.domain.model.content.clip.Clip

interface PushNextContentStore {
    fun getCachedClips(): List<Clip>

    fun saveClips(items: List<Clip>)

    fun clear()
}
