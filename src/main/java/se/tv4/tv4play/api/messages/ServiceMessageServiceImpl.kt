/*
 * Fetches published service messages and maps them to domain objects. Any failure from the request
 * or the mapping is rethrown as a remote API exception via toRemoteApiException.
 */
package se.tv4.tv4play.api.messages

import se.tv4.tv4play.api.clientgateway.impl.mappers.toServiceMessage
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.domain.model.message.ServiceMessage

public class ServiceMessageServiceImpl(
    private val restApi: ServiceMessagesRestApi,
) : ServiceMessagesService {

    override suspend fun fetchServiceMessages(): List<ServiceMessage> {
        val messages = mutableListOf<ServiceMessage>()
        val response = try {
            restApi.fetchPublishedMessages()
        } catch (e: Exception) {
            throw e.toRemoteApiException()
        }

        return try {
            // A null body gives an empty list, and entries that map to null are dropped.
            response.body()?.map { it.toServiceMessage() }?.filterNotNull()?.let { newMessages ->
                messages.addAll(newMessages)
            }
            messages
        } catch (e: Exception) {
            throw e.toRemoteApiException()
        }
    }
}
