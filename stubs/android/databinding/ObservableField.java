// Stand-in for android.databinding.ObservableField (data binding runtime library), which no
// registry here serves.
package android.databinding;

/**
 * An observable object value: setting a different one notifies the bindings that listen.
 */
public class ObservableField<T> extends BaseObservable {

    private T mValue;

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
