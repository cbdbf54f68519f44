package se.tv4.tv4play.ui.common.util.livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.listeners.SingleEventObserver;

/**
 * A MutableLiveData that marks each new value as pending and wraps its observers,
 * so that a value can be consumed once.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    /**
     * One flag is shared by this event and every observer wrapper it creates.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public final void observe(LifecycleOwner owner, Observer observer) {
        // Each observer is wrapped together with this event, so delivery runs through the shared
        // pending flag.
        super.observe(owner, new SingleEventObserver(2, this, observer));
    }

    @Override
    public final void setValue(T value) {
        // The flag is set before the value is passed on, so the new value is already marked
        // pending when it goes out.
        pending.set(true);
        super.setValue(value);
    }
}
