/*
 * Builds an Observable source over the Airship inbox. On subscribe it registers an
 * InboxChangeListener of the matching kind and sets a ListenerCancellable, so that disposing the
 * subscription removes that listener again.
 */
package app.inbox

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import se.tv4.tv4play.services.notification.AirshipInboxService
import se.tv4.tv4play.services.notification.toInboxMessage

// kind 0 emits the inbox size on every update; any other kind emits the visible messages.
class InboxSubscriber(val inboxService: AirshipInboxService, val kind: Int) :
  ObservableOnSubscribe<Any?> {
  override fun subscribe(emitter: ObservableEmitter<Any?>) {
    when (kind) {
      0 -> {
        val listener = InboxChangeListener(emitter, inboxService)
        inboxService.airshipInbox.addListener(listener)
        emitter.setCancellable(ListenerCancellable(inboxService, listener, 0))
      }
      else -> {
        // The message-list mode emits the current filtered list at once, so subscribers need not
        // wait for an update; the count mode emits nothing until the first update arrives.
        val msgs = inboxService.airshipInbox.getMessages(null)
          .filterNot {
            it.isDeleted || it.isExpired
          }.map { it.toInboxMessage() }

        emitter.onNext(msgs)
        // The service-first constructor gives the listener kind 1, which matches this branch.
        val listener = InboxChangeListener(inboxService, emitter)
        inboxService.airshipInbox.addListener(listener)
        emitter.setCancellable(ListenerCancellable(inboxService, listener, 1))
      }
    }
  }
}
