/*
 * Packages a rollouts state and its subscriber as a Runnable, so delivering the state can be
 * handed to whatever executes the Runnable. The constructor's argument order (subscriber, then
 * state) differs from the field order.
 */
package app.remoteconfig.rollout;

import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber;

public final class RolloutsStateNotifier implements Runnable {
    public final RolloutsState state;
    public final RolloutsStateSubscriber subscriber;
    // Both variants deliver the state to the subscriber in the same way.
    public final int variant;

    public RolloutsStateNotifier(RolloutsStateSubscriber rolloutsStateSubscriber, RolloutsState rolloutsState, int variant) {
        this.variant = variant;
        this.subscriber = rolloutsStateSubscriber;
        this.state = rolloutsState;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The variant value has no effect on the outcome, and no range check applies.
        switch (this.variant) {
            case 0:
                // The same state object is passed on every call, so running this twice notifies
                // the subscriber twice with identical data.
                this.subscriber.onRolloutsStateChanged(this.state);
                return;
            default:
                this.subscriber.onRolloutsStateChanged(this.state);
                return;
        }
    }
}
