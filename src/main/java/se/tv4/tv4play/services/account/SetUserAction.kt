/*
 * Makes the given user the current one.
 */
package se.tv4.tv4play.services.account

import se.tv4.tv4play.domain.model.account.User

interface SetUserAction {
    fun setUser(user: User)
}
