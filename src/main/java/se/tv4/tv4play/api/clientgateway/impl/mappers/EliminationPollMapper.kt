/*
 * Builds the domain EliminationPoll from its fragment. Options become active contestants,
 * eliminated entries become plain contestants, and live triggers are mapped using the caller's
 * section id.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.poll.ActiveContestantImpl
import se.tv4.tv4play.domain.model.content.poll.ContestantImpl
import se.tv4.tv4play.domain.model.content.poll.EliminationPoll
import se.tv4.tv4play.domain.model.content.poll.EliminationPollOption
import se.tv4.tv4play.domain.model.content.poll.EliminationPollRules
import se.tv4.tv4play.gatewayapi.graphql.fragment.EliminationPoll as EliminationPollDto

/**
 * Each live trigger goes through toPollLiveTrigger with the section id and the poll id, and
 * triggers for which it returns null are dropped. Every ActiveContestantImpl receives a literal 0
 * and its option's id as its last two arguments. Eliminated contestants are built the same way but
 * carry no option id. Both kinds take the 1x1 avatar source and map their confirmation and
 * thank-you actions through toContestantAction. The rules carry only maxVotesPerOption, and both
 * colors pass through unchanged.
 */
fun EliminationPollDto.toEliminationPoll(sectionId: Int) =
    EliminationPoll(
        id,
        status.toPollStatus(),
        liveTriggerTimestamps
            .mapNotNull { trigger -> toPollLiveTrigger(sectionId, trigger, id) },
        title,
        eliminationPollSubtitle,
        options.map { option ->
            EliminationPollOption(
                option.id,
                option.contestant.contestant.let { contestant ->
                    ActiveContestantImpl(
                        contestant.name,
                        contestant.shortName,
                        contestant.avatar.avatar1x1.image.source,
                        toContestantAction(contestant.confirmation.contestantAction),
                        toContestantAction(contestant.thankYou.contestantAction),
                        0,
                        option.id,
                    )
                },
            )
        },
        EliminationPollRules(
            rules.maxVotesPerOption,
        ),
        backgroundColor,
        accentColor,
        eliminatedContestants.map { eliminatedContestant ->
            eliminatedContestant.contestant.let { contestant ->
                ContestantImpl(
                    contestant.name,
                    contestant.shortName,
                    contestant.avatar.avatar1x1.image.source,
                    toContestantAction(contestant.confirmation.contestantAction),
                    toContestantAction(contestant.thankYou.contestantAction),
                )
            }
        },
    )
