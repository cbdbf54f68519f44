/*
 * Whether a poll is still active or already complete.
 */
package se.tv4.tv4play.domain.model.content.poll

enum class PollStatus {
    ACTIVE,
    COMPLETE,
}
