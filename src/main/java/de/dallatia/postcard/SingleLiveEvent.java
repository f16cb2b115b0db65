package de.dallatia.postcard;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A MutableLiveData for one-shot events: each set value is delivered once, to the first active
 * observer, and not again when an observer becomes active later. A value set while no observer is
 * active waits for the next one.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    /**
     * True from a setValue until one wrapped observer has consumed that value.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<T> observer) {
        super.observe(owner, t -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @Override
    public void setValue(@Nullable T t) {
        // The flag must be set before super.setValue, which delivers to active observers at once.
        // postValue ends in this setValue on the main thread, so it also sets the flag.
        pending.set(true);
        super.setValue(t);
    }
}
