/*
 * Identifies which ad provider produced a break or an ad.
 */
package se.tv4.nordicplayer.ads

enum class AdsProviderName {
    FREE_WHEEL,
    PULSE,
    VELNODEX,
    INSTREAM,
    CAST,
    TEST
}
