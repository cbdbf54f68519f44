package se.tv4.tv4play.api.vote.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** The user's votes in the poll after the vote, by option id. */
@Keep
data class SendResponseState(
    @SerializedName("votes")
    val votes: Map<String, Int>?,
)
