/*
 * Names the two streaming formats a video can be played in: DASH or HLS.
 */
package se.tv4.nordicplayer.video

enum class StreamType {
    DASH,
    HLS,
}
