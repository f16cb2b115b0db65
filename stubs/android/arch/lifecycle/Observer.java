// Stand-in for android.arch.lifecycle.Observer (lifecycle livedata-core), which no registry here
// serves.
package android.arch.lifecycle;

import android.support.annotation.Nullable;

/**
 * Receives the values a LiveData delivers.
 */
public interface Observer<T> {
    void onChanged(@Nullable T t);
}
