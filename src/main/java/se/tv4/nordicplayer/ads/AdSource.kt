/*
 * Tags an ad with one of two sources, default or programmatic.
 */
package se.tv4.nordicplayer.ads

enum class AdSource {
    DEFAULT,
    PROGRAMMATIC,
}
