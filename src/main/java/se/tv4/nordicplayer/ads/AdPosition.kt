/*
 * Where an ad plays: before the content or inside it.
 */
package se.tv4.nordicplayer.ads

enum class AdPosition {
    PREROLL,
    MIDROLL,
}
