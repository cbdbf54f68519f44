/*
 * Classifies an ad by its kind; each Ad holds one.
 */
package se.tv4.nordicplayer.ads

enum class AdType {
    DEFAULT,
    BUMPER,
    SPONSOR
}
