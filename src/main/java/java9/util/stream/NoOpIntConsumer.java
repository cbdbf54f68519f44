/*
 * Discards every int passed to it; both constructors build instances that behave the same.
 */
package java9.util.stream;

import java9.util.function.IntConsumer;

public final class NoOpIntConsumer implements IntConsumer {
    // The argument is ignored.
    public NoOpIntConsumer(int i) {}

    @Override
    public final void accept(int i) {}

    public NoOpIntConsumer() {}
}
