/*
 * hasAccessToken is false for a null, empty or blank value.
 */
package se.tv4.cc3.dto.cc3

data class AuthorizationToken(
    val value: String?
) : SendableCastMessage {
    val type: String = "authorizationToken"

    val hasAccessToken: Boolean
        get() = !value.isNullOrBlank()
}
