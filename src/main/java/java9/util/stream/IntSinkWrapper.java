/*
 * Sink.OfInt that hands each int to an IntConsumer; kind 0 casts the consumer to
 * SpinedBuffer.OfInt, so it must be one, while other kinds call it directly.
 */
package java9.util.stream;

import java9.util.function.IntConsumer;

public final class IntSinkWrapper implements Sink.OfInt {
    public final int kind;
    public final IntConsumer consumer;

    public IntSinkWrapper(int kind, IntConsumer consumer) {
        this.kind = kind;
        this.consumer = consumer;
    }

    @Override
    public final void accept(int i) {
        switch (this.kind) {
            case 0:
                ((SpinedBuffer.OfInt) this.consumer).accept(i);
                return;
            default:
                break;
        }
        this.consumer.accept(i);
    }
}
