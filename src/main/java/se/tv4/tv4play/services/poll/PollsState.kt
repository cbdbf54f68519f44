/*
 * Holds the polls with the selected poll id and option id, giving hand-written value equality and
 * hashing over all three fields.
 */
package se.tv4.tv4play.services.poll

import se.tv4.tv4play.domain.model.content.poll.Poll

class PollsState(
    val selectedPollId: String?,
    val polls: List<Poll>,
    val selectedPollOptionId: String?
) {
    override fun toString(): String {
        return "PollsState(polls=$polls, selectedPollId=$selectedPollId, selectedPollOptionId=$selectedPollOptionId)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PollsState) return false
        if (polls != other.polls) return false
        if (selectedPollId != other.selectedPollId) return false
        if (selectedPollOptionId != other.selectedPollOptionId) return false
        return true
    }

    override fun hashCode(): Int {
        var result = polls.hashCode()
        // Kotlin's hashCode on a nullable value gives 0 for null, so a state with no selection
        // hashes without error.
        result = 31 * result + selectedPollId.hashCode()
        result = 31 * result + selectedPollOptionId.hashCode()
        return result
    }
}
