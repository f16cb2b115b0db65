// Stand-in for android.arch.lifecycle.ViewModelProviders (lifecycle extensions), which no registry
// here serves. It keeps each owner's ViewModels until that owner is destroyed.
package android.arch.lifecycle;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives the ViewModelProvider of a fragment or an activity: the same owner gets the same
 * ViewModel instances until its ON_DESTROY.
 */
public class ViewModelProviders {

    private static final Map<LifecycleOwner, Map<String, ViewModel>> sStores = new WeakHashMap<>();

    @NonNull
    public static ViewModelProvider of(@NonNull Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            throw new IllegalStateException("Can't create ViewModelProvider for detached fragment");
        }
        return new ViewModelProvider(activity.getApplication(), storeOf(fragment));
    }

    @NonNull
    public static ViewModelProvider of(@NonNull FragmentActivity activity) {
        if (activity.getApplication() == null) {
            throw new IllegalStateException("Your activity is not yet attached to Application. "
                    + "You can't request ViewModel before onCreate call.");
        }
        return new ViewModelProvider(activity.getApplication(), storeOf(activity));
    }

    private static Map<String, ViewModel> storeOf(LifecycleOwner owner) {
        Map<String, ViewModel> store = sStores.get(owner);
        if (store == null) {
            store = new HashMap<>();
            sStores.put(owner, store);
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // Dropped on every ON_DESTROY, a configuration change included; the library
                    // keeps an activity's models across a configuration change.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        sStores.remove(source);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
        return store;
    }
}
