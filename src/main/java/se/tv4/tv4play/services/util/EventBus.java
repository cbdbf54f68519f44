package se.tv4.tv4play.services.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import se.tv4.tv4play.services.account.AccountServiceEvent;

public class EventBus {
    public final Subject subject;

    public EventBus(final PublishSubject publishSubject) {
        // Publishes go to the subject returned by toSerialized() on the given PublishSubject; subscribers
        // must use this.subject.
        this.subject = publishSubject.toSerialized();
    }

    /** The published events, as the view models subscribe to them. */
    @SuppressWarnings("unchecked")
    public final Observable<AccountServiceEvent> getEvents() {
        return (Observable<AccountServiceEvent>) this.subject;
    }

    public final void publish(final AccountServiceEvent event) {
        this.subject.onNext(event);
    }
}
