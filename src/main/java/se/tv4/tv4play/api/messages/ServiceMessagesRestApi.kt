/*
 * Retrofit service for published service messages; the Response wrapper exposes the HTTP status to
 * callers.
 */
package se.tv4.tv4play.api.messages

import retrofit2.Response
import retrofit2.http.GET
import se.tv4.tv4play.api.messages.dtos.ServiceMessageDto

interface ServiceMessagesRestApi {
    @GET("messages")
    suspend fun fetchPublishedMessages(): Response<List<ServiceMessageDto>>
}
