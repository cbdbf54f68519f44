/*
 * Lets a Sink stand where a DoubleConsumer is expected, handing each double straight to the sink's
 * accept.
 */
package java9.util.stream;

import java9.util.function.DoubleConsumer;

public final class DoubleSinkAdapter implements DoubleConsumer {
    public final int kind;
    public final Sink sink;

    public DoubleSinkAdapter(int kind, Sink sink) {
        this.kind = kind;
        this.sink = sink;
    }

    @Override
    public final void accept(double d) {
        this.sink.accept(d);
    }
}
