/*
 * Caches a list of clips in SharedPreferences as one JSON string, serialised and parsed with Gson.
 * saveClips overwrites the whole list, and clear stores an empty list. getCachedClips turns a
 * missing, empty or unparsable value into an empty list instead of failing.
 */
package se.tv4.tv4play.api.storage.impl.pushnextcontent

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import se.tv4.tv4play.api.storage.PushNextContentStore
import se.tv4.tv4play.domain.model.content.clip.Clip
import timber.log.Timber

class PushNextContentStoreImpl(
    private val prefs: SharedPreferences,
    private val gson: Gson,
) : PushNextContentStore {

    private companion object {
        private const val CACHED_PUSH_NEXT_ASSETS_KEY = "cached-push-next-assets"
    }

    override fun getCachedClips(): List<Clip> {
        return try {
            val rawData = prefs.getString(CACHED_PUSH_NEXT_ASSETS_KEY, "")
            // With nothing stored, the "" default makes Gson return null, which the elvis operator
            // turns into an empty list.
            gson.fromJson(rawData, Array<Clip>::class.java)?.toList() ?: emptyList()
        } catch (e: JsonParseException) {
            Timber.w(e, "Failed to parse clipList")
            emptyList()
        }
    }

    /**
     * Stores "[]" rather than removing the key, so a later read parses to an empty list.
     */
    override fun clear() {
        saveClips(emptyList())
    }

    override fun saveClips(items: List<Clip>) {
        prefs.edit().putString(CACHED_PUSH_NEXT_ASSETS_KEY, gson.toJson(items)).apply()
    }
}
