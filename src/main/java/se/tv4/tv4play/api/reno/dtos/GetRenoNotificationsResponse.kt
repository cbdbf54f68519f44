/*
 * Gson body of the RENO notifications call: the pending notifications and the realtime stream
 * details.
 */
package se.tv4.tv4play.api.reno.dtos

import com.google.gson.annotations.SerializedName

data class GetRenoNotificationsResponse(
    @SerializedName("notifications") val notifications: List<RenoNotification>,
    @SerializedName("webSocket") val webSocket: RealtimeStream,
)
