/*
 * Wraps a user id string, with one shared EMPTY instance.
 */
package se.tv4.tv4play.domain.model.account

data class UserId(val id: String) {
    companion object {
        val EMPTY = UserId("")
    }
}
