package se.tv4.tv4play.api.vote.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetUserVotesResponse(
    @SerializedName("data") val data: Data?,
) {
    /** The user's votes in a survey, by option id. */
    @Keep
    data class Data(
        @SerializedName("id") val id: String?,
        @SerializedName("votes") val votes: Map<String, Int>?,
    )
}
