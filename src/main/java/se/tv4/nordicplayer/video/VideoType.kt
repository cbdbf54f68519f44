/*
 * Classifies a video as a default item, a clip or a channel.
 */
package se.tv4.nordicplayer.video

enum class VideoType {
    DEFAULT,
    CLIP,
    CHANNEL,
}
