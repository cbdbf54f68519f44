/*
 * Holds the access and refresh token strings as one immutable value.
 */
package se.tv4.tv4play.domain.model.account

data class FinishActivationResult(
    val accessToken: String,
    val refreshToken: String
)
