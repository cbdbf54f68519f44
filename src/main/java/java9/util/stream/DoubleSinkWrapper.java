/*
 * Sink.OfDouble that hands each double to a DoubleConsumer; kind 0 casts the consumer to
 * SpinedBuffer.OfDouble, so it must be one, while other kinds call it directly.
 */
package java9.util.stream;

import java9.util.function.DoubleConsumer;

public final class DoubleSinkWrapper implements Sink.OfDouble {
    public final int kind;
    public final DoubleConsumer consumer;

    public DoubleSinkWrapper(DoubleConsumer consumer, int kind) {
        this.kind = kind;
        this.consumer = consumer;
    }

    @Override
    public final void accept(double d) {
        switch (this.kind) {
            case 0:
                ((SpinedBuffer.OfDouble) this.consumer).accept(d);
                return;
            default:
                break;
        }
        this.consumer.accept(d);
    }
}
