/*
 * Turns Airship inbox update callbacks into RxJava emissions. On each update it pushes either the
 * unread count or the current messages that are neither deleted nor expired, converted with
 * toInboxMessage.
 */
package app.inbox

import com.urbanairship.messagecenter.InboxListener
import io.reactivex.ObservableEmitter
import se.tv4.tv4play.services.notification.AirshipInboxService
import se.tv4.tv4play.services.notification.toInboxMessage

class InboxChangeListener private constructor(
  val kind: Int,
  val emitter: ObservableEmitter<Any?>,
  val inboxService: AirshipInboxService,
) : InboxListener {
  /**
   * Putting the emitter first selects kind 0, the unread-count mode.
   */
  constructor(emitter: ObservableEmitter<Any?>, inboxService: AirshipInboxService) : this(
    0,
    emitter,
    inboxService,
  )

  /**
   * Putting the service first selects kind 1, the message-list mode; only the argument order tells
   * the two constructors apart.
   */
  constructor(inboxService: AirshipInboxService, emitter: ObservableEmitter<Any?>) : this(
    1,
    emitter,
    inboxService,
  )

  override fun onInboxUpdated() {
    when (kind) {
      0 -> {
        val inbox = inboxService.airshipInbox
        // Read the size under the inbox's own lock.
        val size = inbox.unreadCount
        emitter.onNext(size)
      }

      else -> {
        val msgs = inboxService.airshipInbox.getMessages(null)
          .filterNot {
            it.isDeleted || it.isExpired
          }.map { it.toInboxMessage() }
        emitter.onNext(msgs)
      }
    }
  }
}
