/*
 * Contract for picking the next service or modal message to show, and for recording the one shown
 * so it is not offered again.
 */
package se.tv4.tv4play.services.message

import se.tv4.tv4play.domain.model.message.ModalMessage
import se.tv4.tv4play.domain.model.message.ServiceMessage

interface MessagesToShowUseCase {
    suspend fun getNextServiceMessage(): ServiceMessage?
    fun getNextModalMessage(isGoogleDevice: Boolean): ModalMessage?

    fun markModalMessageShown(message: ModalMessage)
    fun markServiceMessageShown(message: ServiceMessage)
}
