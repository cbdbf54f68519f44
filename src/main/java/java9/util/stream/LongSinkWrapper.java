/*
 * Sink.OfLong that hands each long to a LongConsumer; kind 0 casts the consumer to
 * SpinedBuffer.OfLong, so it must be one, while other kinds call it directly.
 */
package java9.util.stream;

import java9.util.function.LongConsumer;

public final class LongSinkWrapper implements Sink.OfLong {
    public final int kind;
    public final LongConsumer consumer;

    public LongSinkWrapper(LongConsumer consumer, int kind) {
        this.kind = kind;
        this.consumer = consumer;
    }

    @Override
    public final void accept(long j) {
        switch (this.kind) {
            case 0:
                ((SpinedBuffer.OfLong) this.consumer).accept(j);
                return;
            default:
                break;
        }
        this.consumer.accept(j);
    }
}
