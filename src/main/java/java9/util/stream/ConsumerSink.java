/*
 * Forwards each element to the wrapped consumer: kind 0 calls it directly, while any other kind
 * casts it to SpinedBuffer first, so it must be one.
 */
package java9.util.stream;

import java9.util.function.Consumer;

public final class ConsumerSink implements Sink {
    public final int kind;
    public final Consumer consumer;

    public ConsumerSink(Consumer consumer, int kind) {
        this.kind = kind;
        this.consumer = consumer;
    }

    @Override
    public final void accept(Object t) {
        switch (this.kind) {
            case 0:
                break;
            default:
                ((SpinedBuffer) this.consumer).accept(t);
                return;
        }
        this.consumer.accept(t);
    }
}
