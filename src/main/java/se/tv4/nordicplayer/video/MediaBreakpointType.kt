/*
 * Names the kinds of breakpoint a video can carry: ad, end credits, recap or intro.
 */
package se.tv4.nordicplayer.video

enum class MediaBreakpointType {
    AD,
    END_CREDITS,
    RECAP,
    INTRO,
}
