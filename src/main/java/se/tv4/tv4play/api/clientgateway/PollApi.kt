package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.poll.Poll

interface PollApi {
    /**
     * Null when no poll with that id maps.
     */
    suspend fun getPoll(pollId: String): Poll?
    /** The polls of a program asset. */
    suspend fun getProgramAssetPolls(programAssetId: String): List<Poll>
    /** The polls of a video asset. */
    suspend fun getVideoAssetPolls(videoAssetId: String): List<Poll>
}
