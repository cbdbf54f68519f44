/*
 * Stages of a cast connection, from disconnected to connected and back.
 */
package se.tv4.nordicplayer.player.cast

enum class CastConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
}
