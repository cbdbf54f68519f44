package se.tv4.tv4play.domain.model.account

/**
 * An access token and the entitlements its payload grants (null when the payload has none).
 */
data class AccessToken(
    val accessToken: String,
    val entitlements: List<String>?,
)
