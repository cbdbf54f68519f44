/*
 * Lets a Sink stand where a LongConsumer is expected, handing each long straight to the sink's
 * accept.
 */
package java9.util.stream;

import java9.util.function.LongConsumer;

public final class LongSinkAdapter implements LongConsumer {
    public final int kind;
    public final Sink sink;

    public LongSinkAdapter(int kind, Sink sink) {
        this.kind = kind;
        this.sink = sink;
    }

    @Override
    public final void accept(long j) {
        this.sink.accept(j);
    }
}
