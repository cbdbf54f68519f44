/*
 * Stores the signed-in User as Gson JSON under one preferences key and keeps an in-memory copy.
 * getUser loads and caches it on its first call, while saveUser and clearUser update both the
 * preferences and the cache. All three run under one lock.
 */
package se.tv4.tv4play.api.storage.impl.user

import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User
import timber.log.Timber

internal class UserStoreImpl(
    private val preferences: SharedPreferences,
    private val gson: Gson,
) : UserStore {
    private val lock = Any()
    private var currentUser: User? = null

    override val session: Session
        get() = getUser().session

    override fun getUser(): User {
        return try {
            synchronized(lock) {
                // The persisted user is read once and then kept in memory
                var user = currentUser
                if (user == null) {
                    val jsonUser =
                        preferences.getString("se.tv4.tv4play.shared_preferences.user", null)
                            .takeIf { !it.isNullOrEmpty() }
                            ?.let { gson.fromJson(it, JsonUser::class.java) }
                    // A missing or empty string gives User.EMPTY, which is cached, so later calls
                    // no longer read the preferences.
                    user = jsonUser?.let { toUser(it) } ?: User.EMPTY
                    currentUser = user
                }
                user
            }
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "Failed loading persisted user")
            User.EMPTY
        }
    }

    override fun saveUser(value: User) {
        synchronized(lock) {
            val jsonUser = toJsonUser(value)
            val json = gson.toJson(jsonUser)
            // apply() writes asynchronously, and the cache is updated at once so getUser returns
            // the new user immediately.
            preferences.edit().putString("se.tv4.tv4play.shared_preferences.user", json).apply()
            currentUser = value
        }
    }

    override fun clearUser() {
        synchronized(lock) {
            preferences.edit().remove("se.tv4.tv4play.shared_preferences.user").apply()
            // Caching EMPTY instead of null keeps getUser from reading the preferences again.
            currentUser = User.EMPTY
        }
    }

    /**
     * Read and written directly, without the lock or the cache; setting null removes the key.
     */
    override var automaticSelectProfileId: String?
        get() = preferences.getString("se.tv4.tv4play.shared_preferences.automatic_select_profile_id", null)
        set(value) =
            preferences.edit { putString("se.tv4.tv4play.shared_preferences.automatic_select_profile_id", value) }
}
