/*
 * Vote details: the survey id and the option votes, serialized under the name options.
 */
package se.tv4.tv4play.api.vote.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SendVoteRequestData(
    @SerializedName("options") val sendVoteRequestDataOption: List<SendVoteRequestDataOption>,
    @SerializedName("surveyId") val surveyId: String,
)
