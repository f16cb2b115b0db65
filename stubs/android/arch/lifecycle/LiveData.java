// Stand-in for android.arch.lifecycle.LiveData (lifecycle livedata-core), which no registry here
// serves. It runs on the real Lifecycle of lifecycle common/runtime 1.0.3.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds a value and hands it to observers whose owner is at least STARTED. An observer that
 * becomes active gets the latest value it has not seen yet, and it is dropped when its owner is
 * destroyed. Values are set on the main thread.
 */
public abstract class LiveData<T> {

    private static Handler sMainHandler;

    private final Map<Observer<T>, LifecycleBoundObserver> mObservers = new LinkedHashMap<>();
    private T mData;
    private int mVersion = -1;

    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        LifecycleBoundObserver existing = mObservers.get(observer);
        if (existing != null) {
            if (existing.mOwner != owner) {
                throw new IllegalArgumentException("Cannot add the same observer with different lifecycles");
            }
            return;
        }
        LifecycleBoundObserver wrapper = new LifecycleBoundObserver(owner, observer);
        mObservers.put(observer, wrapper);
        // The registry replays the owner's events at once, so an active owner delivers here.
        owner.getLifecycle().addObserver(wrapper);
    }

    /**
     * This stub has no main-thread check; the library's setValue throws when called off the main
     * thread.
     */
    protected void setValue(T value) {
        mVersion++;
        mData = value;
        for (LifecycleBoundObserver wrapper : new ArrayList<>(mObservers.values())) {
            considerNotify(wrapper);
        }
    }

    /**
     * Each posted value is delivered here; the library delivers only the last one posted before
     * dispatch.
     */
    protected void postValue(final T value) {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(() -> setValue(value));
    }

    private void considerNotify(LifecycleBoundObserver wrapper) {
        // An observer removed during this dispatch, inactive or up to date gets nothing.
        if (!wrapper.mActive || mObservers.get(wrapper.mObserver) != wrapper || wrapper.mLastVersion >= mVersion) {
            return;
        }
        wrapper.mLastVersion = mVersion;
        wrapper.mObserver.onChanged(mData);
    }

    private class LifecycleBoundObserver implements GenericLifecycleObserver {
        final LifecycleOwner mOwner;
        final Observer<T> mObserver;
        boolean mActive;
        int mLastVersion = -1;

        LifecycleBoundObserver(LifecycleOwner owner, Observer<T> observer) {
            mOwner = owner;
            mObserver = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = mOwner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                mActive = false;
                mObservers.remove(mObserver);
                mOwner.getLifecycle().removeObserver(this);
                return;
            }
            boolean active = state.isAtLeast(Lifecycle.State.STARTED);
            if (active != mActive) {
                mActive = active;
                if (active) {
                    considerNotify(this);
                }
            }
        }
    }
}
