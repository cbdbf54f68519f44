/*
 * Implements the vote API on top of a REST client, running each call on the injected coroutine
 * context and converting any exception through toRemoteApiException. The two batch reads start one
 * concurrent request per survey id, wait for all of them, then fold the responses into a map keyed
 * by poll id. Responses without data or id are dropped from that map. castVote sends a vote for a
 * single alternative and returns the vote counts taken from the response state.
 */
package se.tv4.tv4play.api.vote.impl

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.vote.VoteApi
import se.tv4.tv4play.api.vote.impl.dtos.GetSurveyPollResultResponse
import se.tv4.tv4play.api.vote.impl.dtos.GetUserVotesResponse
import se.tv4.tv4play.api.vote.impl.dtos.SendVoteRequest
import se.tv4.tv4play.api.vote.impl.dtos.SendVoteRequestData
import se.tv4.tv4play.api.vote.impl.dtos.SendVoteRequestDataOption
import se.tv4.tv4play.domain.model.content.poll.PollResult
import se.tv4.tv4play.domain.model.content.poll.PollVotes

internal class VoteApiImpl(
    private val restApi: VoteRestApi,
    private val coroutineContext: CoroutineContext,
) : VoteApi {
    override suspend fun getUserVotes(surveyIds: List<String>): Map<String, PollVotes> =
        withContext(coroutineContext) {
            // supervisorScope keeps a failing child from cancelling this scope, but awaitAll still
            // rethrows the first failure. The catch converts it, so one failing survey fails the
            // whole batch.
            supervisorScope {
                try {
                    val deferreds =
                        surveyIds.map { surveyId ->
                            async {
                                restApi.getUserVotes(surveyId)
                            }
                        }
                    // An empty id list gives an empty map. Repeated ids give repeated entries, and
                    // associateBy keeps the last one.
                    deferreds.awaitAll().toPollVotesMap()
                } catch (e: Exception) {
                    throw e.toRemoteApiException()
                }
            }
        }

    override suspend fun getSurveyPollResults(surveyIds: List<String>): Map<String, PollResult> =
        withContext(coroutineContext) {
            supervisorScope {
                try {
                    val deferreds =
                        surveyIds.map { surveyId ->
                            async {
                                // When data is null the copy leaves it null, so toPollResultMap
                                // drops that survey.
                                val response = restApi.getSurveyPollResult(surveyId)
                                // Tag each result with the id it was requested for.
                                response.copy(
                                    data =
                                        response.data?.copy(
                                            id = surveyId,
                                        ),
                                )
                            }
                        }
                    deferreds.awaitAll().toPollResultMap()
                } catch (e: Exception) {
                    throw e.toRemoteApiException()
                }
            }
        }

    /**
     * The one alternative is wrapped in a single-element option list inside the request.
     */
    override suspend fun castVote(
        surveyId: String,
        alternativeId: String,
        vote: Int,
    ): PollVotes =
        withContext(coroutineContext) {
            try {
                val sendVoteResponse =
                    restApi.sendVote(
                        sendVoteRequest = SendVoteRequest(
                            sendVoteRequestData = SendVoteRequestData(
                                sendVoteRequestDataOption = listOf(
                                    SendVoteRequestDataOption(
                                        alternativeId = alternativeId,
                                        vote = vote,
                                    ),
                                ),
                                surveyId = surveyId,
                            ),
                        ),
                    )

                // A response without a votes map yields PollVotes with an empty map rather than
                // failing.
                val votes = sendVoteResponse.state.votes ?: emptyMap()

                PollVotes(
                    pollId = surveyId,
                    noOfVotesByOptionId = votes,
                )
            } catch (e: Exception) {
                throw e.toRemoteApiException()
            }
        }

    private fun List<GetUserVotesResponse>.toPollVotesMap() =
        mapNotNull { response ->
            val data = response.data
            val id = data?.id

            // Both data and its id must be present. Otherwise null is returned and mapNotNull
            // removes it. For example, responses with id "a" holding votes {x=3} and one with null
            // data give {"a" to PollVotes("a", {x=3})}.
            val votesResult = if (data != null && id != null) {
                PollVotes(
                    pollId = id,
                    noOfVotesByOptionId = data.votes ?: emptyMap(),
                )
            } else {
                null
            }

            votesResult
        }.associateBy { pollVotes ->
            pollVotes.pollId
        }

    private fun List<GetSurveyPollResultResponse>.toPollResultMap() =
        mapNotNull { response ->
            val data = response.data
            val id = data?.id

            val votesResult = if (data != null && id != null) {
                // If an optionId repeats, associate keeps the last percentage for it.
                val votes: Map<String, Double> = data.votes.associate { vote ->
                    vote.optionId to vote.percentage
                }

                PollResult(
                    pollId = id,
                    percentageByOptionId = votes,
                )
            } else {
                null
            }

            votesResult
        }.associateBy { pollVotes ->
            pollVotes.pollId
        }
}
