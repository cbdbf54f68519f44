/*
 * Discards every long passed to it; both constructors build instances that behave the same.
 */
package java9.util.stream;

import java9.util.function.LongConsumer;

public final class NoOpLongConsumer implements LongConsumer {
    // The argument is ignored.
    public NoOpLongConsumer(int i) {}

    @Override
    public final void accept(long j) {}

    public NoOpLongConsumer() {}
}
