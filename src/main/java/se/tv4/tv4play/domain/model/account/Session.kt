/*
 * Holds tokens and an optional profile id; EMPTY has no profile.
 */
package se.tv4.tv4play.domain.model.account

data class Session(val accessToken: String, val refreshToken: String, val profileId: String?) {
    companion object {
        val EMPTY = Session("", "", null)
    }
}
