/*
 * Holds the session, a stored user that can be saved and cleared, and an optional profile id for
 * automatic selection.
 */
package se.tv4.tv4play.api.storage

import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User

interface UserStore {
    val session: Session

    fun getUser(): User

    fun saveUser(value: User)

    fun clearUser()

    var automaticSelectProfileId: String?
}
