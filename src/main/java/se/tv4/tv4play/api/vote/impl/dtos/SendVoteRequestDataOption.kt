/*
 * One option's vote: alternativeId names the option, and vote is the integer sent for it.
 */
package se.tv4.tv4play.api.vote.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SendVoteRequestDataOption(
    @SerializedName("alternativeId") val alternativeId: String,
    @SerializedName("vote") val vote: Int,
)
