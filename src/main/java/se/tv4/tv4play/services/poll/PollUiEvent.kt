/*
 * Defines the events the poll UI receives: a poll list, a disabled state with a background colour,
 * closing, and the survey and elimination voting steps such as option selection, login prompts,
 * spent vote budget and vote success.
 */
package se.tv4.tv4play.services.poll

import androidx.annotation.ColorInt
import se.tv4.tv4play.domain.model.content.poll.ActiveContestant
import se.tv4.tv4play.domain.model.content.poll.EliminationPoll
import se.tv4.tv4play.domain.model.content.poll.Poll
import se.tv4.tv4play.domain.model.content.poll.SurveyPoll
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOption

sealed class PollUiEvent {
    /**
     * Equality is hand-written on the poll list only, so two Polls with equal lists compare equal,
     * as a data class would.
     */
    class Polls(val polls: List<Poll>) : PollUiEvent() {
        override fun toString() = "Polls(polls=$polls)"
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Polls) return false
            if (polls != other.polls) return false
            return true
        }

        override fun hashCode(): Int {
            return polls.hashCode()
        }
    }

    /**
     * The colour is a packed ARGB int and defaults to 0 when none is given.
     */
    data class Disabled(@ColorInt val backgroundColor: Int = 0) : PollUiEvent()
    /**
     * ClosePolls has no fields and no equals override, so two instances never compare equal and a
     * state flow treats each new one as a new value.
     */
    class ClosePolls : PollUiEvent()

    data class SelectSurveyPollOption(
        val poll: SurveyPoll,
        val selectedOption: SurveyPollOption?
    ) : PollUiEvent()

    data class SurveyVoteSuccess(
        val poll: SurveyPoll,
        val option: SurveyPollOption
    ) : PollUiEvent()

    data class LoginToVoteOnSurveyPoll(
        val poll: SurveyPoll,
        val option: SurveyPollOption
    ) : PollUiEvent()


    data class LoginToVoteOnEliminationPoll(
        val poll: EliminationPoll,
        val contestant: ActiveContestant
    ) : PollUiEvent()

    /**
     * Carries the poll and contestant together with the vote count that was held before the budget
     * ran out.
     */
    data class VoteBudgetSpentOnPoll(
        val poll: EliminationPoll,
        val contestant: ActiveContestant,
        val previousNumberOfVotes: Int,
    ) : PollUiEvent()

    data class VoteOnEliminationPoll(
        val poll: EliminationPoll,
        val contestant: ActiveContestant
    ) : PollUiEvent()

    /**
     * Holds the vote count from before this vote, plus the number of votes it added.
     */
    data class EliminationVoteSuccess(
        val poll: EliminationPoll,
        val contestant: ActiveContestant,
        val previousNumberOfVotes: Int,
        val addNumberOfVotes: Int,
    ) : PollUiEvent()

    data class SelectEliminationContestantOption(
        val poll: EliminationPoll
    ) : PollUiEvent()
}
