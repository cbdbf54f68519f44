package se.tv4.tv4play.api.messages

import se.tv4.tv4play.domain.model.message.ServiceMessage

/**
 * In ServiceMessageServiceImpl, request and mapping failures are thrown as remote API exceptions.
 */
public interface ServiceMessagesService {

    /**
     * Fetch service messages from the server.
     *
     * @return A list of [ServiceMessage] objects that has been published. If no service messages
     * exist on the server the list will be empty.
     */
    public suspend fun fetchServiceMessages(): List<ServiceMessage>
}
