/*
 * Sendable cast payload with asset id, playback position, optional tokens, start-over and origin
 * flags, and ad immunity.
 */
package se.tv4.cc3.dto.cc3

data class CustomCastData(
    val assetId: String,
    val currentTime: Double?,
    val sessionToken: String? = null,
    val refreshToken: String? = null,
    val isStartOver: Boolean = false,
    val isOrigin: Boolean = false,
    val remainingAdImmunity: Double? = null
) : SendableCastMessage
