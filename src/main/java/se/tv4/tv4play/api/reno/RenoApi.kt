package se.tv4.tv4play.api.reno

import retrofit2.http.GET
import retrofit2.http.Query
import se.tv4.tv4play.api.reno.dtos.GetRenoNotificationsResponse

/**
 * RENO: notifications pending since a time (epoch milliseconds) and the WebSocket that pushes new ones.
 */
interface RenoApi {
    @GET("notifications")
    suspend fun getNotifications(@Query("from") from: String): GetRenoNotificationsResponse
}
