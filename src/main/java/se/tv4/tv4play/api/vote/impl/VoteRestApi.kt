/*
 * Retrofit interface whose suspend calls return parsed bodies and throw on non-2xx HTTP answers.
 */
package se.tv4.tv4play.api.vote.impl

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import se.tv4.tv4play.api.vote.impl.dtos.GetSurveyPollResultResponse
import se.tv4.tv4play.api.vote.impl.dtos.GetUserVotesResponse
import se.tv4.tv4play.api.vote.impl.dtos.SendVoteRequest
import se.tv4.tv4play.api.vote.impl.dtos.SendVoteResponse

/** Votes service (authenticated client): the user's votes per survey, survey results, casting a vote. */
interface VoteRestApi {
    /**
     * surveyId fills the path segment, so "abc" requests surveys/abc/votes relative to the base
     * URL.
     */
    @GET("surveys/{surveyId}/votes")
    suspend fun getUserVotes(@Path("surveyId") surveyId: String): GetUserVotesResponse

    @GET("surveys/{surveyId}/result")
    suspend fun getSurveyPollResult(@Path("surveyId") surveyId: String): GetSurveyPollResultResponse

    /**
     * The body is serialized by Gson, with the options and the surveyId nested under data.
     */
    @POST("votes")
    suspend fun sendVote(@Body sendVoteRequest: SendVoteRequest): SendVoteResponse
}
