/*
 * Kinds of pause ad event: loaded, not found, clicked, closed.
 */
package se.tv4.nordicplayer.ads.ima

enum class PauseAdEventType {
    LOADED,
    NOT_FOUND,
    CLICK,
    CLOSE,
}
