/*
 * Wraps an Airship message-center inbox: construction starts a message fetch, and each of the two
 * observables emits that same inbox once to every subscriber, without completing.
 */
package se.tv4.tv4play.services.notification

import com.urbanairship.messagecenter.Inbox
import io.reactivex.Observable

class AirshipInboxService(val airshipInbox: Inbox) {
    val messageUpdates: Observable<Inbox> = Observable.create { emitter ->
        emitter.onNext(airshipInbox)
    }

    val unreadCountUpdates: Observable<Inbox> = Observable.create { emitter ->
        emitter.onNext(airshipInbox)
    }

    init {
        airshipInbox.fetchMessages(null)
    }
}
