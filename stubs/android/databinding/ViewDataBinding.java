// Stand-in for android.databinding.ViewDataBinding (data binding runtime library), which no
// registry here serves.
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Base of the binding classes. A binding listens to the observables its layout reads and, when
 * one of them or a variable changes, runs executeBindings once on the main thread.
 */
public abstract class ViewDataBinding extends BaseObservable {

    private static Handler sMainHandler;

    private final View mRoot;
    private final Observable[] mLocalFields;
    private boolean mPendingRebind;

    private final Observable.OnPropertyChangedCallback mFieldListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Any change rebinds here; the library rebinds only when the binding's onFieldChange
            // returns true.
            requestRebind();
        }
    };

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        mLocalFields = new Observable[localFieldCount];
    }

    public View getRoot() {
        return mRoot;
    }

    /**
     * Writes the current values of the variables and the observables into the views.
     */
    protected abstract void executeBindings();

    public void executePendingBindings() {
        mPendingRebind = false;
        executeBindings();
    }

    protected void requestRebind() {
        if (mPendingRebind) {
            return;
        }
        mPendingRebind = true;
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(() -> {
            if (mPendingRebind) {
                executePendingBindings();
            }
        });
    }

    /**
     * Listens to the observable in the given slot instead of the one it held before.
     */
    protected void updateRegistration(int localFieldId, Observable observable) {
        Observable old = mLocalFields[localFieldId];
        if (old == observable) {
            return;
        }
        if (old != null) {
            old.removeOnPropertyChangedCallback(mFieldListener);
        }
        mLocalFields[localFieldId] = observable;
        if (observable != null) {
            observable.addOnPropertyChangedCallback(mFieldListener);
        }
    }
}
