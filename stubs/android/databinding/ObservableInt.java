// Stand-in for android.databinding.ObservableInt (data binding runtime library), which no registry
// here serves.
package android.databinding;

/**
 * An observable int: setting a different value notifies the bindings that listen.
 */
public class ObservableInt extends BaseObservable {

    private int mValue;

    public int get() {
        return mValue;
    }

    public void set(int value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
