// Stand-in for android.arch.lifecycle.AndroidViewModel (lifecycle extensions), which no registry
// here serves.
package android.arch.lifecycle;

import android.app.Application;
import android.support.annotation.NonNull;

/**
 * A ViewModel that knows the Application; ViewModelProvider builds it with that.
 */
public class AndroidViewModel extends ViewModel {

    private final Application mApplication;

    public AndroidViewModel(@NonNull Application application) {
        mApplication = application;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public <T extends Application> T getApplication() {
        return (T) mApplication;
    }
}
