/*
 * Holds a package name and an optional, nullable highlight string.
 */
package se.tv4.tv4play.domain.model.account

data class UserPackage(
    val name: String,
    val highlight: String?
)
