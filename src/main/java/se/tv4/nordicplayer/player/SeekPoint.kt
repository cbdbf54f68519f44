/*
 * Where seekTo jumps: the video's start or the live edge.
 */
package se.tv4.nordicplayer.player

enum class SeekPoint {
    START,
    LIVE,
}
