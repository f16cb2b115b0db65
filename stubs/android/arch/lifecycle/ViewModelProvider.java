// Stand-in for android.arch.lifecycle.ViewModelProvider (lifecycle viewmodel), which no registry
// here serves. ViewModelProviders.of returns it.
package android.arch.lifecycle;

import android.app.Application;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Gives the ViewModel of a class from one owner's store, building it on first request.
 */
public class ViewModelProvider {

    private final Application mApplication;
    private final Map<String, ViewModel> mStore;

    ViewModelProvider(Application application, Map<String, ViewModel> store) {
        mApplication = application;
        mStore = store;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public <T extends ViewModel> T get(@NonNull Class<T> modelClass) {
        // Unlike the library, which throws, a local or anonymous class gets a model here.
        String key = modelClass.getName();
        ViewModel viewModel = mStore.get(key);
        if (modelClass.isInstance(viewModel)) {
            return (T) viewModel;
        }
        try {
            if (AndroidViewModel.class.isAssignableFrom(modelClass)) {
                viewModel = modelClass.getConstructor(Application.class).newInstance(mApplication);
            } else {
                viewModel = modelClass.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
        mStore.put(key, viewModel);
        return (T) viewModel;
    }
}
