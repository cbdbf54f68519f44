/*
 * Lists the three user tiers as they stand: AVOD, HVOD and SVOD.
 */
package se.tv4.nordicplayer.video

enum class UserTier {
    AVOD,
    HVOD,
    SVOD,
}
