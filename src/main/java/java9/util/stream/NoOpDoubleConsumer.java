/*
 * Discards every double passed to it; both constructors build instances that behave the same.
 */
package java9.util.stream;

import java9.util.function.DoubleConsumer;

public final class NoOpDoubleConsumer implements DoubleConsumer {
    // The argument is ignored.
    public NoOpDoubleConsumer(int i) {}

    @Override
    public final void accept(double d) {}

    public NoOpDoubleConsumer() {}
}
