/*
 * Consumer with two distinct-element roles, chosen by kind. Kind 0 records elements into a shared
 * ConcurrentMap plus a null flag. Other kinds filter elements through a DistinctSpliterator's seen
 * map before handing them downstream. Fields first and second hold the objects each role casts to.
 */
package java9.util.stream;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import java9.util.function.Consumer;

public final class DistinctConsumer implements Consumer {
    public final int kind;
    public final Object first;
    public final Object second;

    public DistinctConsumer(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(Object t) {
        switch (this.kind) {
            case 0:
                // Collects the distinct elements, remembering a null element only as a flag.
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.first;
                ConcurrentMap concurrentMap = (ConcurrentMap) this.second;
                if (t == null) {
                    atomicBoolean.set(true);
                    return;
                } else {
                    // putIfAbsent keeps the first entry, so each distinct element becomes one key
                    // no matter how often it arrives.
                    concurrentMap.putIfAbsent(t, Boolean.TRUE);
                    return;
                }
            default:
                // Passes an element on only the first time it is seen; null is keyed by a placeholder.
                StreamSpliterators.DistinctSpliterator distinctSpliterator = (StreamSpliterators.DistinctSpliterator) this.first;
                Consumer consumer = (Consumer) this.second;
                Object nullValue = StreamSpliterators.DistinctSpliterator.NULL_VALUE;
                Object key = nullValue;
                if (t != null) {
                    key = t;
                }
                // putIfAbsent returns null only when the key was newly added, so from a, null, a,
                // null only the first a and the first null reach consumer, and the original null,
                // not the placeholder, is passed on.
                if (distinctSpliterator.seen.putIfAbsent(key, Boolean.TRUE) == null) {
                    consumer.accept(t);
                    return;
                }
                return;
        }
    }
}
