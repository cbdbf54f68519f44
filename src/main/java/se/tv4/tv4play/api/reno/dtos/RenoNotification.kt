/*
 * Gson maps the JSON keys id, userId, type and timestamp onto this notification record.
 */
package se.tv4.tv4play.api.reno.dtos

import com.google.gson.annotations.SerializedName

data class RenoNotification(
	@SerializedName("id") val id: String,
	@SerializedName("userId") val userId: String,
	@SerializedName("type") val type: String,
	@SerializedName("timestamp") val timestamp: Long,
)
