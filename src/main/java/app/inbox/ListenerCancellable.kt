/*
 * Removes the stored listener from the Airship inbox when RxJava cancels the subscription it was
 * set on.
 */
package app.inbox

import com.urbanairship.messagecenter.InboxListener
import io.reactivex.functions.Cancellable
import se.tv4.tv4play.services.notification.AirshipInboxService

class ListenerCancellable(
  val inboxService: AirshipInboxService,
  listener: InboxChangeListener,
  val kind: Int,
) : Cancellable {
  val listener: InboxListener = listener

  override fun cancel() {
    inboxService.airshipInbox.removeListener(
      listener,
    )
  }
}
