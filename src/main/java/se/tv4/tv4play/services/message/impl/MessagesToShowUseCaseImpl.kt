/*
 * Picks the next service message (from the remote service, or a generated test message) and the
 * next modal message (from cached remote config), each the earliest dated strictly after a stored
 * date. Callers show the result and then call the matching mark method, which moves that stored
 * date forward.
 */
package se.tv4.tv4play.services.message.impl

import java.text.SimpleDateFormat
import java.util.TimeZone
import se.tv4.tv4play.api.messages.ServiceMessagesService
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.storage.MessageStore
import se.tv4.tv4play.api.storage.SharedEngineeringSettingsStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.message.ModalMessage
import se.tv4.tv4play.domain.model.message.ServiceMessage
import se.tv4.tv4play.domain.model.message.ServiceMessageLevel
import se.tv4.tv4play.domain.model.message.ServiceMessageMode
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.domain.util.LocaleUtils
import se.tv4.tv4play.services.message.MessagesToShowUseCase
import timber.log.Timber

class MessagesToShowUseCaseImpl(
    private val remoteConfigCache: RemoteConfigCache,
    private val serviceMessagesService: ServiceMessagesService,
    private val messageStore: MessageStore,
    private val engineeringSettings: SharedEngineeringSettingsStore
) : MessagesToShowUseCase {

    // Returns the oldest service message that is newer than the last one shown.
    override suspend fun getNextServiceMessage(): ServiceMessage? = try {
        if (engineeringSettings.isShowFakeServiceMessage) {
            createTestServiceMessage()
        } else {
            // With a stored date of 10:00 and messages at 9:00, 10:00, 11:00 and 12:00, only 11:00
            // and 12:00 pass and 11:00 is returned; with no stored date every message passes, and
            // an empty list gives null.
            serviceMessagesService.fetchServiceMessages()
                .filter { message -> message.updatedAt.after(messageStore.lastDisplayedServiceMessageDate ?: return@filter true) }
                .minByOrNull { it.updatedAt }
        }
    } catch (e: RemoteApiException) {
        // Only RemoteApiException becomes null here; other exceptions reach the caller.
        Timber.e(e, "Failed to fetch service messages")
        null
    }

    /**
     * Google devices see every modal message, others only those with appliesToNonGoogleDevice set;
     * the date filter then works as for service messages.
     */
    override fun getNextModalMessage(isGoogleDevice: Boolean): ModalMessage? = remoteConfigCache.config.modalMessages
        .filter { message -> isGoogleDevice || message.appliesToNonGoogleDevice }
        .filter { message -> message.created.after(messageStore.lastDisplayedModalMessageDate ?: return@filter true) }
        .minByOrNull { it.created }


    override fun markModalMessageShown(message: ModalMessage) {
        messageStore.lastDisplayedModalMessageDate = message.created
    }
    override fun markServiceMessageShown(message: ServiceMessage) {
        messageStore.lastDisplayedServiceMessageDate = message.updatedAt
    }
    private companion object {
        /**
         * The same calendar value serves as updatedAt and is printed in the text with the Helsinki
         * zone, so both agree; this message skips the stored-date filter.
         */
        private fun createTestServiceMessage(): ServiceMessage {
            val testTime = DateTimeUtils.helsinkiCalendar()
            return ServiceMessage(
                updatedAt = testTime,
                level = ServiceMessageLevel.SEVERE,
                text = "Test message from ${
                    with(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", LocaleUtils.locale)) {
                        timeZone = TimeZone.getTimeZone("Europe/Helsinki")
                        format(testTime.time)
                    }
                }",
                url = null,
                urlText = null,
                mode = ServiceMessageMode.REGULAR
            )
        }
    }

}
