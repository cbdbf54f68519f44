/*
 * Gson shape of a survey result: an optional data object with the survey id and per-option
 * percentages.
 */
package se.tv4.tv4play.api.vote.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetSurveyPollResultResponse(
    @SerializedName("data") val data: Data?,
) {
    @Keep
    data class Data(
        @SerializedName("id") val id: String?,
        @SerializedName("votes") val votes: List<OptionResult>,
    )

    /** Share of all votes an option got, in whole percent. */
    @Keep
    data class OptionResult(
        @SerializedName("optionId") val optionId: String,
        @SerializedName("percentage") val percentage: Double,
    )
}
