/*
 * Groups a user code, a device code and a verification URL together.
 */
package se.tv4.tv4play.domain.model.account

data class InitActivationResult(
    val userCode: String,
    val deviceCode: String,
    val verificationUrl: String
)
