package se.tv4.tv4play.api.storage

import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User

interface UserStore {
    val session: Session

    fun getUser(): User

    /** The stored user, as getUser returns it. */
    fun currentUser(): User = getUser()

    /** The stored user, read for its login state (isLoggedIn). */
    fun getLoginState(): User = getUser()

    fun saveUser(value: User)

    fun clearUser()

    var automaticSelectProfileId: String?
}
