/*
 * Whether the end credits have not started, have started or have ended.
 */
package se.tv4.nordicplayer.state

enum class EndCreditsState {
    END_CREDITS_NOT_STARTED,
    END_CREDITS_STARTED,
    END_CREDITS_ENDED,
}
