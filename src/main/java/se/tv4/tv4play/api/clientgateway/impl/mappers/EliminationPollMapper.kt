package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.poll.ActiveContestantImpl
import se.tv4.tv4play.domain.model.content.poll.ContestantImpl
import se.tv4.tv4play.domain.model.content.poll.EliminationPoll
import se.tv4.tv4play.domain.model.content.poll.EliminationPollOption
import se.tv4.tv4play.domain.model.content.poll.EliminationPollRules
import se.tv4.tv4play.gatewayapi.graphql.fragment.EliminationPoll as EliminationPollDto

/**
 * sectionId is only passed to the live trigger mapping, and triggers mapped to null are dropped.
 * Each active contestant gets a fixed 0 and its option id. Eliminated contestants are built as
 * ContestantImpl without either. The list order of options and eliminated contestants is kept as
 * received.
 */
fun toEliminationPoll(dto: EliminationPollDto, sectionId: Int) =
    EliminationPoll(
        dto.id,
        toPollStatus(dto.status),
        dto.liveTriggers
            .mapNotNull { trigger -> toPollLiveTrigger(sectionId, trigger, dto.id) },
        dto.title,
        dto.subtitle,
        dto.options.map { option ->
            EliminationPollOption(
                option.id,
                option.contestant.contestant.let { contestant ->
                    ActiveContestantImpl(
                        contestant.name,
                        contestant.displayName,
                        contestant.image.main1x1.image.url,
                        toContestantAction(contestant.confirmationAction.contestantAction),
                        toContestantAction(contestant.thankYouAction.contestantAction),
                        0,
                        option.id,
                    )
                },
            )
        },
        EliminationPollRules(
            dto.rules.maximumVotes,
        ),
        dto.backgroundColor,
        dto.accentColor,
        dto.eliminatedContestants.map { eliminatedContestant ->
            eliminatedContestant.contestant.let { contestant ->
                ContestantImpl(
                    contestant.name,
                    contestant.displayName,
                    contestant.image.main1x1.image.url,
                    toContestantAction(contestant.confirmationAction.contestantAction),
                    toContestantAction(contestant.thankYouAction.contestantAction),
                )
            }
        },
    )
