/*
 * Lists the user's profiles and the active one, which may be null.
 */
package se.tv4.tv4play.domain.model.account

data class UserProfileSettings(
    val profiles: List<UserProfile>,
    val active: UserProfile?
)
