/*
 * The three user tiers.
 */
package se.tv4.nordicplayer.service.data

enum class UserTier {
    AVOD,
    HVOD,
    SVOD,
}
