/*
 * Lets a Sink stand where an IntConsumer is expected, handing each int straight to the sink's
 * accept.
 */
package java9.util.stream;

import java9.util.function.IntConsumer;

public final class IntSinkAdapter implements IntConsumer {
    public final int kind;
    public final Sink sink;

    public IntSinkAdapter(int kind, Sink sink) {
        this.kind = kind;
        this.sink = sink;
    }

    @Override
    public final void accept(int i) {
        this.sink.accept(i);
    }
}
